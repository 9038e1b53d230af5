/*
 * Lists the user's notifications and changes them by id: bodiless PUTs mark one or all as read,
 * and a DELETE removes one.
 */
package iut.qwirkle.qwirklemobile.data.remote.api

import iut.qwirkle.qwirklemobile.data.model.NotificationItem
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface NotificationsApi {
    @GET("api/notifications")
    suspend fun getNotifications(): Response<List<NotificationItem>>

    @PUT("api/notifications/{id}/read")
    suspend fun markAsRead(@Path("id") notificationId: Long): Response<Unit>

    @PUT("api/notifications/mark-all-read")
    suspend fun markAllAsRead(): Response<Unit>

    @DELETE("api/notifications/{id}")
    suspend fun deleteNotification(@Path("id") notificationId: Long): Response<Unit>
}
