/*
 * Drives the lobby screen through one state flow that the screen reads. It loads pages of lobbies
 * from GameRepository using the current search text and filter. It also creates games, joins them
 * through LobbyRepository, and turns scanned QR text into a game id. Navigation is signalled by
 * setting navigateToGame in the state, and the screen must reset it with onNavigatedToGame. An
 * error stays shown until clearError runs or the next load, create or join clears it.
 */
package iut.qwirkle.qwirklemobile.ui.screens.lobby

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import iut.qwirkle.qwirklemobile.data.remote.dto.CreateGameRequest
import iut.qwirkle.qwirklemobile.data.remote.interceptor.TokenManager
import iut.qwirkle.qwirklemobile.data.repository.GameRepository
import iut.qwirkle.qwirklemobile.data.repository.LobbyRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LobbyViewModel(
    private val repository: GameRepository,
    private val lobbyRepository: LobbyRepository,
    private val tokenManager: TokenManager
) : ViewModel() {

    /**
     * Every change goes through update, which applies each change to the latest state, so
     * concurrent coroutines add their fields instead of overwriting each other's.
     */
    private val _uiState = MutableStateFlow(LobbyUiState())
    val uiState: StateFlow<LobbyUiState> = _uiState.asStateFlow()

    /**
     * Holds the pending debounce wait started by onSearchQueryChanged.
     */
    private var searchJob: Job? = null
    /**
     * Holds the running fetch so that loadLobbies can cancel it.
     */
    private var loadJob: Job? = null

    init {
        val username = tokenManager.getUsername()
        // With no stored username the default name becomes "Partie de ...".
        _uiState.update { it.copy(defaultGameName = "Partie de ${username ?: "..."}") }
        // Starts the first fetch of page 0 as soon as the ViewModel exists.
        loadLobbies()
    }

    fun loadLobbies(page: Int = 0) {
        // A newer load cancels the one still running, so an older answer never replaces its list.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            // The filter and query are read when the coroutine starts, so a load uses the state as
            // it was at that moment.
            val selectedFilter = _uiState.value.selectedFilter
            val mode = selectedFilter.gameMode

            repository.searchLobbies(
                query = _uiState.value.searchQuery.ifBlank { null },
                gameMode = mode,
                page = page
            ).onSuccess { pageResult ->
                val lobbies = when (selectedFilter) {
                    // RANKED and FREE are filtered on the client from the returned page only. A
                    // page can therefore show fewer lobbies than the server sent, or none, while
                    // paging still follows the server's page counts.
                    LobbyFilter.RANKED -> pageResult.content.filter { it.isRanked }
                    LobbyFilter.FREE -> pageResult.content.filter { !it.isRanked }
                    else -> pageResult.content
                }
                // totalPages is raised to at least 1. With zero results, nextPage then checks 0 <
                // 0, which is false, so no request is made.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        lobbies = lobbies,
                        currentPage = pageResult.number,
                        totalPages = pageResult.totalPages.coerceAtLeast(1)
                    )
                }
            }.onFailure { e ->
                _uiState.update { it.copy(isLoading = false, error = e.message ?: "Erreur inconnue") }
            }
        }
    }

    fun onSearchQueryChanged(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
        // Cancelling stops the pending wait; a request already started is cancelled by the next
        // loadLobbies.
        searchJob?.cancel()
        // Debounce: only search once typing has paused
        searchJob = viewModelScope.launch {
            delay(400)
            loadLobbies(page = 0)
        }
    }

    fun onFilterSelected(filter: LobbyFilter) {
        _uiState.update { it.copy(selectedFilter = filter) }
        loadLobbies(page = 0)
    }

    fun nextPage() {
        val state = _uiState.value
        // Example: with currentPage 2 and totalPages 3, the check 2 < 2 fails, so the last page is
        // never passed.
        if (state.currentPage < state.totalPages - 1) {
            loadLobbies(page = state.currentPage + 1)
        }
    }

    fun previousPage() {
        val state = _uiState.value
        if (state.currentPage > 0) {
            loadLobbies(page = state.currentPage - 1)
        }
    }

    fun createGame(
        name: String,
        mode: String,
        maxPlayers: Int,
        isPrivate: Boolean,
        isRanked: Boolean
    ) {
        viewModelScope.launch {
            _uiState.update { it.copy(isCreating = true, error = null) }
            val request = CreateGameRequest(
                name,
                mode,
                maxPlayers,
                isPrivate,
                isRanked
            )
            // On success the dialog closes and navigateToGame takes the id the repository
            // returned.
            repository.createGame(request).onSuccess { gameId ->
                _uiState.update { it.copy(isCreating = false, showCreateDialog = false, navigateToGame = gameId) }
            }.onFailure { e ->
                _uiState.update { it.copy(isCreating = false, error = e.message ?: "Erreur de création") }
            }
        }
    }

    fun joinGame(gameId: Long) {
        viewModelScope.launch {
            // joiningGameId marks which lobby's join is in progress, and both outcomes clear it.
            _uiState.update { it.copy(joiningGameId = gameId, error = null) }
            lobbyRepository.joinGame(gameId).onSuccess {
                _uiState.update { it.copy(joiningGameId = null, navigateToGame = gameId) }
            }.onFailure { e ->
                _uiState.update { it.copy(joiningGameId = null, error = e.message ?: "Impossible de rejoindre") }
            }
        }
    }

    fun joinGameFromQrContent(rawContent: String) {
        val resolvedGameId = extractGameIdFromQr(rawContent)
        // Unreadable content only sets an error and sends no request.
        if (resolvedGameId == null) {
            _uiState.update {
                it.copy(error = "QR invalide : impossible de trouver un identifiant de partie")
            }
            return
        }
        joinGame(resolvedGameId)
    }

    private fun extractGameIdFromQr(rawContent: String): Long? {
        val trimmed = rawContent.trim()
        if (trimmed.isBlank()) return null

        // A bare number is used directly, after the lookup that checks whether it is a lobby QR
        // code.
        trimmed.toLongOrNull()?.let { return resolveGameIdCandidate(it) }

        // Patterns are tried in this order and the first match wins. For example,
        // "/games/12?gameId=34" yields 34, because the gameId pattern is checked first.
        val patterns = listOf(
            """(?:gameId|game_id)=(\d+)""",
            """(?:qrCode|qr_code)=(\d+)""",
            """/games/(\d+)""",
            """#(\d+)"""
        )

        for (pattern in patterns) {
            val match = Regex(pattern, RegexOption.IGNORE_CASE).find(trimmed)
            // Digits too long for a Long give null here, and the next pattern is tried.
            val value = match?.groupValues?.getOrNull(1)?.toLongOrNull()
            if (value != null) return resolveGameIdCandidate(value)
        }
        return null
    }

    // The scanned number may be a lobby QR code rather than a game id
    private fun resolveGameIdCandidate(candidate: Long): Long {
        // Only lobbies on the currently loaded page are checked. When none matches, the number
        // itself is taken as the game id.
        val matchingLobby = _uiState.value.lobbies.firstOrNull { it.qrCode?.toLong() == candidate }
        return matchingLobby?.id ?: candidate
    }

    fun showCreateDialog() = _uiState.update { it.copy(showCreateDialog = true) }
    fun dismissCreateDialog() = _uiState.update { it.copy(showCreateDialog = false) }
    /**
     * The screen calls this after navigating, so the same navigation is not triggered again.
     */
    fun onNavigatedToGame() = _uiState.update { it.copy(navigateToGame = null) }
    fun clearError() = _uiState.update { it.copy(error = null) }

    class Factory(
        private val repository: GameRepository,
        private val lobbyRepository: LobbyRepository,
        private val tokenManager: TokenManager
    ) : ViewModelProvider.Factory {
        /**
         * Always builds a LobbyViewModel, whatever modelClass is requested, and casts it to T
         * unchecked.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T = LobbyViewModel(repository, lobbyRepository, tokenManager) as T
    }
}
