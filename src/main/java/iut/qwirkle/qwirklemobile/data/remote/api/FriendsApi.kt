/*
 * Wraps the friend endpoints: three GETs list friends and the received or sent requests, and four
 * calls change state by id with no body, so their outcome is read from the status code alone.
 */
package iut.qwirkle.qwirklemobile.data.remote.api

import iut.qwirkle.qwirklemobile.data.model.FriendItem
import iut.qwirkle.qwirklemobile.data.model.FriendRequestItem
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface FriendsApi {
    @GET("api/friends")
    suspend fun getFriends(): Response<List<FriendItem>>

    @GET("api/friends/requests/received")
    suspend fun getReceivedFriendRequests(): Response<List<FriendRequestItem>>

    @GET("api/friends/requests/sent")
    suspend fun getSentFriendRequests(): Response<List<FriendRequestItem>>

    /**
     * Takes the user id named targetId, while accept and decline below take a friendshipId, so
     * callers must pass the matching kind of id.
     */
    @POST("api/friends/request/{targetId}")
    suspend fun sendFriendRequest(@Path("targetId") targetId: Long): Response<Unit>

    @PUT("api/friends/{friendshipId}/accept")
    suspend fun acceptFriendRequest(@Path("friendshipId") friendshipId: Long): Response<Unit>

    @PUT("api/friends/{friendshipId}/decline")
    suspend fun declineFriendRequest(@Path("friendshipId") friendshipId: Long): Response<Unit>

    /**
     * This route is keyed by friendId, not by friendshipId.
     */
    @DELETE("api/friends/{friendId}")
    suspend fun deleteFriend(@Path("friendId") friendId: Long): Response<Unit>
}
