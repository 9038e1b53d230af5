/*
 * Holds one immutable snapshot of the waiting-room screen: lobby data, game settings, the current
 * user, and flags for in-progress actions and their outcomes.
 */
package iut.qwirkle.qwirklemobile.ui.screens.waiting

import iut.qwirkle.qwirklemobile.data.model.LobbyState

/**
 * As a data class, updated states come from copy(). Until data arrives the defaults stand: no
 * lobby, zero max players, user id 0, null kick and transfer targets, and "easy" bot difficulty.
 */
data class WaitingRoomUiState(
    val lobbyState: LobbyState? = null,
    val gameName: String = "",
    val gameMode: String = "",
    val maxPlayers: Int = 0,
    val isRanked: Boolean = false,
    val isPrivate: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val isTogglingReady: Boolean = false,
    val isStarting: Boolean = false,
    val isLeaving: Boolean = false,
    val gameStarted: Boolean = false,
    val leftGame: Boolean = false,
    val currentUserId: Long = 0,
    val currentUsername: String = "",
    val kickingPlayerId: Long? = null,
    val transferringHostToId: Long? = null,
    val selectedBotDifficulty: String = "easy",
    val isAddingBot: Boolean = false,
    val isFillingBots: Boolean = false
)
