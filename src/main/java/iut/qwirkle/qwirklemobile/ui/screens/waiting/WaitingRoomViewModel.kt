/*
 * Keeps the screen state of one game's waiting room in a single StateFlow and updates it from
 * lobby calls and a polling loop. Construction starts four separate coroutines: one loads the
 * current user, one loads game info, one loads the lobby, and one polls every 3 seconds until the
 * game starts or the player leaves. Each public action follows the same steps. It sets its
 * progress field and clears error, calls the repository, reloads the lobby on success, and writes
 * a message on failure. Factory supplies the repository, API and game id.
 */
package iut.qwirkle.qwirklemobile.ui.screens.waiting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import iut.qwirkle.qwirklemobile.data.remote.api.UserApi
import iut.qwirkle.qwirklemobile.data.repository.LobbyRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class WaitingRoomViewModel(
    private val lobbyRepository: LobbyRepository,
    private val userApi: UserApi,
    private val gameId: Long
) : ViewModel() {

    /**
     * All writes go through update, which is an atomic read-modify-write. Coroutines running at
     * the same time therefore merge their field changes instead of overwriting each other's
     * snapshot.
     */
    private val _uiState = MutableStateFlow(WaitingRoomUiState())
    val uiState: StateFlow<WaitingRoomUiState> = _uiState.asStateFlow()

    /**
     * Set by startPolling during init. stopPolling cancels it and sets it to null, which makes
     * later calls do nothing.
     */
    private var pollingJob: Job? = null

    /**
     * The four calls return at once, so their results can arrive in any order. Each one writes
     * only its own fields.
     */
    init {
        fetchCurrentUser()
        loadGameInfo()
        loadLobby()
        startPolling()
    }

    /**
     * An exception, a non-successful response or a null body all leave currentUserId and
     * currentUsername at their defaults.
     */
    private fun fetchCurrentUser() {
        viewModelScope.launch {
            try {
                val response = userApi.getMe()
                if (response.isSuccessful) {
                    val user = response.body()
                    if (user != null) {
                        _uiState.update {
                            it.copy(
                                currentUserId = user.id,
                                currentUsername = user.username
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Ignore error
            }
        }
    }

    /**
     * Only success is handled. Null name and mode become empty strings. The maxPlayers stored here
     * is what fillWithBots later counts against.
     */
    private fun loadGameInfo() {
        viewModelScope.launch {
            lobbyRepository.getSimpleInfo(gameId).onSuccess { info ->
                _uiState.update {
                    it.copy(
                        gameName = info.gameName ?: "",
                        gameMode = info.gameMode ?: "",
                        maxPlayers = info.maxPlayers,
                        isRanked = info.isRanked,
                        isPrivate = info.isPrivate
                    )
                }
            }
        }
    }

    /**
     * This is public so the screen can retry. It clears error each time it starts, so calling it
     * after an action's failure would hide that failure's message.
     */
    fun loadLobby() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            lobbyRepository.getLobbyState(gameId).onSuccess { state ->
                _uiState.update { it.copy(lobbyState = state, isLoading = false) }
            }.onFailure { error ->
                _uiState.update { it.copy(isLoading = false, error = error.message ?: "Erreur inconnue") }
            }
        }
    }

    private fun startPolling() {
        pollingJob = viewModelScope.launch {
            while (true) {
                // The loop waits before its first check, so the first poll comes 3 seconds after
                // the initial loadLobby.
                delay(3000) // Rafraîchir toutes les 3 secondes

                // This ends the loop once startGame, leaveGame or an earlier poll has set one of
                // these flags.
                if (_uiState.value.gameStarted || _uiState.value.leftGame) break

                // Vérifier si la partie a démarré
                lobbyRepository.getSimpleInfo(gameId).onSuccess { info ->
                    if (info.status == 1) {
                        // This cancels the coroutine it runs in. Cancellation only takes effect at
                        // the next suspension point, so the update on the next line still runs.
                        stopPolling()
                        _uiState.update { it.copy(gameStarted = true) }
                    }
                }

                // Rafraîchir le lobby
                lobbyRepository.getLobbyState(gameId).onSuccess { state ->
                    _uiState.update { it.copy(lobbyState = state) }
                }
            }
        }
    }

    private fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    fun toggleReady() {
        viewModelScope.launch {
            _uiState.update { it.copy(isTogglingReady = true, error = null) }

            lobbyRepository.toggleReady(gameId).onSuccess {
                // loadLobby launches its own coroutine, so isTogglingReady can return to false before
                // the refreshed lobby arrives.
                loadLobby()
            }.onFailure { error ->
                _uiState.update { it.copy(error = error.message ?: "Erreur") }
            }

            // Runs after either branch, so the flag is cleared whether the toggle succeeded or
            // failed.
            _uiState.update { it.copy(isTogglingReady = false) }
        }
    }

    fun startGame() {
        viewModelScope.launch {
            _uiState.update { it.copy(isStarting = true, error = null) }

            lobbyRepository.startGame(gameId).onSuccess {
                // gameStarted is set before polling stops, so the loop's flag check also stops it.
                _uiState.update { it.copy(gameStarted = true, isStarting = false) }
                stopPolling()
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        error = error.message ?: "Impossible de démarrer",
                        isStarting = false
                    )
                }
            }
        }
    }

    fun leaveGame() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLeaving = true, error = null) }
            // Polling stops before the request is sent and is not restarted if the request fails.
            stopPolling()

            lobbyRepository.leaveGame(gameId).onSuccess {
                _uiState.update { it.copy(leftGame = true, isLeaving = false) }
            }.onFailure { error ->
                _uiState.update {
                    // leftGame is true even on failure, so the screen treats the player as gone
                    // either way. Unlike other actions, this error has no fallback text and may be
                    // null.
                    it.copy(
                        error = error.message,
                        leftGame = true,
                        isLeaving = false
                    )
                }
            }
        }
    }

    /**
     * Only stores the value. addBot and fillWithBots read it when they run.
     */
    fun setSelectedBotDifficulty(difficulty: String) {
        _uiState.update { it.copy(selectedBotDifficulty = difficulty) }
    }

    fun addBot() {
        viewModelScope.launch {
            _uiState.update { it.copy(isAddingBot = true, error = null) }

            lobbyRepository.addBot(gameId, _uiState.value.selectedBotDifficulty).onSuccess {
                loadLobby()
            }.onFailure { error ->
                _uiState.update { it.copy(error = error.message ?: "Impossible d'ajouter un bot") }
            }

            _uiState.update { it.copy(isAddingBot = false) }
        }
    }

    fun fillWithBots() {
        viewModelScope.launch {
            _uiState.update { it.copy(isFillingBots = true, error = null) }

            // The count uses the last lobby snapshot. If no lobby has loaded yet, the count is 0.
            val lobbyState = _uiState.value.lobbyState
            val currentCount = lobbyState?.players?.size ?: 0
            val maxP = _uiState.value.maxPlayers
            // Example: maxPlayers 4 with 2 players gives 2 bots. A zero or negative result makes
            // repeat run no times.
            val botsToAdd = maxP - currentCount

            var failure: String? = null
            // Bots are added one after another. A failure does not stop the remaining attempts,
            // and only the last failure's message is kept.
            repeat(botsToAdd) {
                lobbyRepository.addBot(gameId, _uiState.value.selectedBotDifficulty)
                    .onFailure { error -> failure = error.message ?: "Impossible d'ajouter un bot" }
            }

            loadLobby()

            // Set after loadLobby, which clears the error as it starts.
            _uiState.update { it.copy(isFillingBots = false, error = failure ?: it.error) }
        }
    }

    fun removeBot(botId: Long) {
        viewModelScope.launch {
            // Bot removal and kicks share kickingPlayerId. Only one id at a time is marked as in
            // progress.
            _uiState.update { it.copy(kickingPlayerId = botId, error = null) }

            lobbyRepository.removeBot(gameId, botId).onSuccess {
                loadLobby()
            }.onFailure { error ->
                _uiState.update { it.copy(error = error.message ?: "Impossible de retirer ce bot") }
            }

            // Cleared after either outcome, so the marked row goes back to idle.
            _uiState.update { it.copy(kickingPlayerId = null) }
        }
    }

    fun kickPlayer(targetId: Long) {
        viewModelScope.launch {
            _uiState.update { it.copy(kickingPlayerId = targetId, error = null) }

            lobbyRepository.kickPlayer(gameId, targetId).onSuccess {
                loadLobby()
            }.onFailure { error ->
                _uiState.update { it.copy(error = error.message ?: "Impossible d'expulser ce joueur") }
            }

            _uiState.update { it.copy(kickingPlayerId = null) }
        }
    }

    fun transferHost(newHostId: Long) {
        viewModelScope.launch {
            // Marks the player who will become host while the request is running. It is cleared
            // after either outcome.
            _uiState.update { it.copy(transferringHostToId = newHostId, error = null) }

            lobbyRepository.transferHost(gameId, newHostId).onSuccess {
                loadLobby()
            }.onFailure { error ->
                _uiState.update { it.copy(error = error.message ?: "Impossible de transférer le rôle d'hôte") }
            }

            _uiState.update { it.copy(transferringHostToId = null) }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels the polling loop and drops the reference.
        stopPolling()
    }

    /**
     * Ignores the requested class and always builds a WaitingRoomViewModel for the given game id.
     */
    class Factory(
        private val lobbyRepository: LobbyRepository,
        private val userApi: UserApi,
        private val gameId: Long
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked. Asking for another ViewModel type only fails when the caller
            // uses the result as that type.
            return WaitingRoomViewModel(lobbyRepository, userApi, gameId) as T
        }
    }
}
