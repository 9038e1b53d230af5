package iut.qwirkle.qwirklemobile.data.repository

import iut.qwirkle.qwirklemobile.data.model.GameSimpleInfo
import iut.qwirkle.qwirklemobile.data.model.LobbyState
import iut.qwirkle.qwirklemobile.data.remote.api.LobbyApi

/** Wraps each LobbyApi call in a Result. */
class LobbyRepository(private val lobbyApi: LobbyApi) {
    suspend fun joinGame(gameId: Long): Result<Unit> = resultOf { lobbyApi.joinGame(gameId) }

    suspend fun getLobbyState(gameId: Long): Result<LobbyState> = bodyOf { lobbyApi.getLobbyState(gameId) }

    suspend fun getSimpleInfo(gameId: Long): Result<GameSimpleInfo> = bodyOf { lobbyApi.getSimpleInfo(gameId) }

    suspend fun toggleReady(gameId: Long): Result<Unit> = resultOf { lobbyApi.toggleReady(gameId) }

    suspend fun startGame(gameId: Long): Result<Unit> = resultOf { lobbyApi.startGame(gameId) }

    suspend fun leaveGame(gameId: Long): Result<Unit> = resultOf { lobbyApi.leaveGame(gameId) }

    suspend fun addBot(gameId: Long, difficulty: String): Result<Unit> =
        resultOf { lobbyApi.addBot(gameId, difficulty) }

    suspend fun removeBot(gameId: Long, botId: Long): Result<Unit> = resultOf { lobbyApi.removeBot(gameId, botId) }

    suspend fun kickPlayer(gameId: Long, targetId: Long): Result<Unit> =
        resultOf { lobbyApi.kickPlayer(gameId, targetId) }

    suspend fun transferHost(gameId: Long, newHostId: Long): Result<Unit> =
        resultOf { lobbyApi.transferHost(gameId, newHostId) }
}
