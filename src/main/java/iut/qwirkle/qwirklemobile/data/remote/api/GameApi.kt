/*
 * Covers a game from search to play. searchLobbies pages through games, createGame posts a
 * CreateGameRequest and returns a map of String to Long, and join and leave change membership. The
 * in-game calls post a move, a skip, an exchange or a bot turn against one gameId, and
 * getGameState reads the state back.
 */
package iut.qwirkle.qwirklemobile.data.remote.api

import iut.qwirkle.qwirklemobile.data.model.LobbySummary
import iut.qwirkle.qwirklemobile.data.remote.dto.CreateGameRequest
import iut.qwirkle.qwirklemobile.data.remote.dto.ExchangeRequest
import iut.qwirkle.qwirklemobile.data.remote.dto.GameStateResponse
import iut.qwirkle.qwirklemobile.data.remote.dto.MoveActionResponse
import iut.qwirkle.qwirklemobile.data.remote.dto.PageResponse
import iut.qwirkle.qwirklemobile.data.remote.dto.PlayMoveRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GameApi {

    /**
     * Retrofit drops a query parameter whose value is null, so only the filters that are set are
     * sent. friendsOnly, page and size are always sent, by default false, 0 and 20. For example,
     * searchLobbies(query = "x") sends q=x&friendsOnly=false&page=0&size=20.
     */
    @GET("api/games")
    suspend fun searchLobbies(
        @Query("q") query: String? = null,
        @Query("gameMode") gameMode: String? = null,
        @Query("friendsOnly") friendsOnly: Boolean = false,
        @Query("minPlayers") minPlayers: Int? = null,
        @Query("maxPlayers") maxPlayers: Int? = null,
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20
    ): Response<PageResponse<LobbySummary>>

    @POST("api/games")
    suspend fun createGame(@Body request: CreateGameRequest): Response<Map<String, Long>>

    @POST("api/games/{gameId}/join")
    suspend fun joinGame(@Path("gameId") gameId: Long): Response<Unit>

    @DELETE("api/games/{gameId}/leave")
    suspend fun leaveGame(@Path("gameId") gameId: Long): Response<Unit>

    @GET("api/games/{gameId}/state")
    suspend fun getGameState(@Path("gameId") gameId: Long): Response<GameStateResponse>

    /**
     * Unlike skip, exchange and bot-turn, which return only a status, a move returns a
     * MoveActionResponse body.
     */
    @POST("api/games/{gameId}/move")
    suspend fun playMove(
        @Path("gameId") gameId: Long,
        @Body request: PlayMoveRequest
    ): Response<MoveActionResponse>

    @POST("api/games/{gameId}/skip")
    suspend fun skipTurn(@Path("gameId") gameId: Long): Response<Unit>

    @POST("api/games/{gameId}/exchange")
    suspend fun exchangePieces(
        @Path("gameId") gameId: Long,
        @Body request: ExchangeRequest
    ): Response<Unit>

    @POST("api/games/{gameId}/bot-turn")
    suspend fun playBotTurn(@Path("gameId") gameId: Long): Response<Unit>
}
