/*
 * Drives the waiting room of one game. getLobbyState and getSimpleInfo read it, and the other
 * calls post, put or delete against gameId with no body, so each result comes from the status
 * alone. These calls add or remove bots, pass the host role, kick a player, toggle ready or start
 * the game.
 */
package iut.qwirkle.qwirklemobile.data.remote.api

import iut.qwirkle.qwirklemobile.data.model.GameSimpleInfo
import iut.qwirkle.qwirklemobile.data.model.LobbyState
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface LobbyApi {
    /**
     * This is the same route as GameApi.leaveGame, and joinGame below matches GameApi.joinGame, so
     * either interface reaches these endpoints.
     */
    @DELETE("api/games/{gameId}/leave")
    suspend fun leaveGame(@Path("gameId") gameId: Long): Response<Unit>

    @GET("api/games/{gameId}/lobby")
    suspend fun getLobbyState(@Path("gameId") gameId: Long): Response<LobbyState>

    /**
     * It sends no body and so carries no ready value; the new state is whatever the server toggles
     * to.
     */
    @POST("api/games/{gameId}/ready")
    suspend fun toggleReady(@Path("gameId") gameId: Long): Response<Unit>

    @POST("api/games/{gameId}/start")
    suspend fun startGame(@Path("gameId") gameId: Long): Response<Unit>

    /**
     * difficulty is sent as a free string query parameter, so its accepted values are set by the
     * server and are not checked here.
     */
    @POST("api/games/{gameId}/bots")
    suspend fun addBot(
        @Path("gameId") gameId: Long,
        @Query("difficulty") difficulty: String
    ): Response<Unit>

    /**
     * It takes two path ids, the game first and then the bot.
     */
    @DELETE("api/games/{gameId}/bots/{botId}")
    suspend fun removeBot(
        @Path("gameId") gameId: Long,
        @Path("botId") botId: Long
    ): Response<Unit>

    @PUT("api/games/{gameId}/host/{newHostId}")
    suspend fun transferHost(
        @Path("gameId") gameId: Long,
        @Path("newHostId") newHostId: Long
    ): Response<Unit>

    @DELETE("api/games/{gameId}/players/{targetId}")
    suspend fun kickPlayer(
        @Path("gameId") gameId: Long,
        @Path("targetId") targetId: Long
    ): Response<Unit>

    @POST("api/games/{gameId}/join")
    suspend fun joinGame(@Path("gameId") gameId: Long): Response<Unit>

    @GET("api/games/{gameId}/simple-info")
    suspend fun getSimpleInfo(@Path("gameId") gameId: Long): Response<GameSimpleInfo>
}
