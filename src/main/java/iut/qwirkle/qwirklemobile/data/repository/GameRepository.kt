/*
 * Turns each call on the game API into a Kotlin Result, so that screens get either a value or an
 * exception and never a raw HTTP response. Every method follows the same path: call the API,
 * succeed on a 2xx status, fail with the status code otherwise, and wrap any thrown exception as a
 * failure. getGameState also maps the server's objects into app models and fills in defaults for
 * missing fields. The only state held is the API reference, so the methods can be called in any
 * order.
 */
package iut.qwirkle.qwirklemobile.data.repository

import iut.qwirkle.qwirklemobile.data.model.BoardPiece
import iut.qwirkle.qwirklemobile.data.model.GameState
import iut.qwirkle.qwirklemobile.data.model.GameStatePlayer
import iut.qwirkle.qwirklemobile.data.model.HandPiece
import iut.qwirkle.qwirklemobile.data.model.LobbySummary
import iut.qwirkle.qwirklemobile.data.remote.api.GameApi
import iut.qwirkle.qwirklemobile.data.remote.dto.CreateGameRequest
import iut.qwirkle.qwirklemobile.data.remote.dto.ExchangeRequest
import iut.qwirkle.qwirklemobile.data.remote.dto.MoveActionResponse
import iut.qwirkle.qwirklemobile.data.remote.dto.PageResponse
import iut.qwirkle.qwirklemobile.data.remote.dto.PlayMoveRequest

class GameRepository(private val api: GameApi) {

    companion object {
        /**
         * Used by getGameState when the server sends a null, empty or whitespace-only game mode.
         */
        private const val DEFAULT_GAME_MODE = "CLASSIC"
    }

    /**
     * Every filter is passed to the API unchanged, and nulls are passed as null. Without arguments
     * the method asks for the first page (index 0) with 20 lobbies.
     */
    suspend fun searchLobbies(
        query: String? = null,
        gameMode: String? = null,
        friendsOnly: Boolean = false,
        minPlayers: Int? = null,
        maxPlayers: Int? = null,
        page: Int = 0,
        size: Int = 20,
    ): Result<PageResponse<LobbySummary>> {
        return try {
            val response = api.searchLobbies(query, gameMode, friendsOnly, minPlayers, maxPlayers, page, size)
            if (response.isSuccessful) {
                // A 2xx response with no body counts as a failure, not an empty success.
                response.body()?.let { Result.success(it) }
                    ?: Result.failure(Exception("Response body is null"))
            } else {
                // Only the status code is kept, so a 404 becomes the message "HTTP 404" and any
                // error body is dropped.
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun createGame(request: CreateGameRequest): Result<Long> {
        return try {
            val response = api.createGame(request)
            if (response.isSuccessful) {
                val body = response.body()
                // The body is read as a map. A null body or a missing "gameId" key both end in the
                // failure below, so success always carries an id.
                val gameId = body?.get("gameId")
                if (gameId != null) Result.success(gameId)
                else Result.failure(Exception("gameId absent de la réponse"))
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getGameState(gameId: Long): Result<GameState> {
        return try {
            val response = api.getGameState(gameId)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    // The gameId comes from the argument, not from the body. Null coordinates
                    // become 0, null color, shape and hex become "", and a null currentPlayerId
                    // becomes 0L. A null lastMoveTiles becomes an empty list, and a game mode of "
                    // " becomes CLASSIC. Board tiles and last-move tiles are mapped with the same
                    // defaults.
                    Result.success(
                        GameState(
                            gameId = gameId,
                            currentPlayerId = body.currentPlayerId ?: 0L,
                            gamePlayers = body.players.map { p ->
                                GameStatePlayer(
                                    userId = p.userId,
                                    username = p.username,
                                    score = p.score,
                                    seatNumber = p.seatNumber,
                                    profilePicture = p.profilePicture,
                                    host = p.host,
                                    qwirkleCount = p.qwirkleCount,
                                    isBot = p.isBot,
                                    rank = p.rank,
                                    botDifficulty = p.botDifficulty,
                                )
                            },
                            board = body.board.map { t ->
                                BoardPiece(
                                    x = t.x ?: 0,
                                    y = t.y ?: 0,
                                    z = t.z ?: 0,
                                    color = t.color ?: "",
                                    shape = t.shape ?: "",
                                    hex = t.hex ?: "",
                                    gamePieceId = t.gamePieceId,
                                    chosenShapeId = t.chosenShapeId,
                                )
                            },
                            currentPlayerHand = body.hand.map { t ->
                                HandPiece(
                                    gamePieceId = t.gamePieceId,
                                    color = t.color ?: "",
                                    shape = t.shape ?: "",
                                    hex = t.hex ?: "",
                                    chosenShapeId = t.chosenShapeId,
                                )
                            },
                            bagCount = body.bagCount,
                            gameMode = body.gameMode?.takeIf { it.isNotBlank() } ?: DEFAULT_GAME_MODE,
                            status = body.status,
                            lastMoveTiles = body.lastMoveTiles?.map { t ->
                                BoardPiece(
                                    x = t.x ?: 0,
                                    y = t.y ?: 0,
                                    z = t.z ?: 0,
                                    color = t.color ?: "",
                                    shape = t.shape ?: "",
                                    hex = t.hex ?: "",
                                    gamePieceId = t.gamePieceId,
                                    chosenShapeId = t.chosenShapeId,
                                )
                            } ?: emptyList(),
                        )
                    )
                } else {
                    Result.failure(Exception("Response body is null"))
                }
            } else {
                // The message prefix here is "HTTP Error:", while searchLobbies and createGame use
                // just "HTTP".
                Result.failure(Exception("HTTP Error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun playMove(gameId: Long, request: PlayMoveRequest): Result<MoveActionResponse> {
        return try {
            val response = api.playMove(gameId, request)
            if (response.isSuccessful) {
                // Unlike the other methods, a successful response with an empty body still
                // succeeds, with a default MoveActionResponse.
                Result.success(response.body() ?: MoveActionResponse())
            } else {
                // Error body is trimmed and capped at 300 characters
                val errorBody = response.errorBody()
                    ?.string()
                    ?.trim()
                    ?.takeIf { it.isNotBlank() }
                    ?.let { body ->
                        if (body.length > 300) "${body.take(300)}..." else body
                    }
                // A 400 with a 350-character body gives "HTTP Error: 400 - " followed by the first
                // 300 characters and "...". A missing body or one of only whitespace gives just
                // "HTTP Error: 400".
                val message = if (errorBody != null) {
                    "HTTP Error: ${response.code()} - $errorBody"
                } else {
                    "HTTP Error: ${response.code()}"
                }
                Result.failure(Exception(message))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Only the status is checked and the response body is ignored. exchangePieces, playBotTurn and
     * leaveGame below work the same way.
     */
    suspend fun skipTurn(gameId: Long): Result<Unit> {
        return try {
            val response = api.skipTurn(gameId)
            if (response.isSuccessful) Result.success(Unit)
            else Result.failure(Exception("HTTP Error: ${response.code()}"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun exchangePieces(gameId: Long, pieceIds: List<Long>): Result<Unit> {
        return try {
            // The ids are wrapped in an ExchangeRequest exactly as given, so an empty or repeated
            // list is sent without any check here and is left for the server to accept or reject.
            val response = api.exchangePieces(gameId, ExchangeRequest(pieceIds))
            if (response.isSuccessful) Result.success(Unit)
            else Result.failure(Exception("HTTP Error: ${response.code()}"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Asks the server to play a bot's turn. The result reports only whether the request succeeded,
     * so a caller must load the state again with getGameState to see the move.
     */
    suspend fun playBotTurn(gameId: Long): Result<Unit> {
        return try {
            val response = api.playBotTurn(gameId)
            if (response.isSuccessful) Result.success(Unit)
            else Result.failure(Exception("HTTP Error: ${response.code()}"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Any status outside 2xx, or an exception such as a network failure, comes back as a failure
     * instead of being thrown.
     */
    suspend fun leaveGame(gameId: Long): Result<Unit> {
        return try {
            val response = api.leaveGame(gameId)
            if (response.isSuccessful) Result.success(Unit)
            else Result.failure(Exception("HTTP Error: ${response.code()}"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
