package iut.qwirkle.qwirklemobile.data.repository

import iut.qwirkle.qwirklemobile.data.model.NotificationItem
import iut.qwirkle.qwirklemobile.data.remote.api.NotificationsApi

/** Wraps each NotificationsApi call in a Result. */
class NotificationsRepository(private val notificationsApi: NotificationsApi) {
    suspend fun getNotifications(): Result<List<NotificationItem>> = bodyOf { notificationsApi.getNotifications() }

    suspend fun markAsRead(notificationId: Long): Result<Unit> = resultOf { notificationsApi.markAsRead(notificationId) }

    suspend fun markAllAsRead(): Result<Unit> = resultOf { notificationsApi.markAllAsRead() }

    suspend fun deleteNotification(notificationId: Long): Result<Unit> =
        resultOf { notificationsApi.deleteNotification(notificationId) }
}
