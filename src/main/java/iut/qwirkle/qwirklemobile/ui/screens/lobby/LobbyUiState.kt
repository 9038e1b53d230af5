/*
 * Holds one snapshot of the lobby screen: the current page of lobbies, loading and error flags,
 * the search and filter choices, and progress on creating or joining a game. A null joiningGameId
 * or navigateToGame carries no game id.
 */
package iut.qwirkle.qwirklemobile.ui.screens.lobby

import iut.qwirkle.qwirklemobile.data.model.LobbySummary

data class LobbyUiState(
    val lobbies: List<LobbySummary> = emptyList(),
    val currentPage: Int = 0,
    val totalPages: Int = 1,
    val isLoading: Boolean = false,
    val error: String? = null,
    val searchQuery: String = "",
    val selectedFilter: LobbyFilter = LobbyFilter.ALL,
    val isCreating: Boolean = false,
    val joiningGameId: Long? = null,
    val showCreateDialog: Boolean = false,
    val defaultGameName: String = "Partie de ...",
    val navigateToGame: Long? = null
)
