/*
 * Holds the invitations screen state in one StateFlow and updates it from the results of
 * notification and lobby repository calls. Each action launches a coroutine in viewModelScope,
 * sets any in-progress markers first, then applies the Result's success or failure as a new state
 * copy. Success changes the local list directly rather than reloading it. Error, success message
 * and navigation target stay in the state until the UI calls the matching clear method.
 */
package iut.qwirkle.qwirklemobile.ui.screens.invitations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import iut.qwirkle.qwirklemobile.data.model.NotificationItem
import iut.qwirkle.qwirklemobile.data.repository.LobbyRepository
import iut.qwirkle.qwirklemobile.data.repository.NotificationsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InvitationsViewModel(
    private val notificationsRepository: NotificationsRepository,
    private val lobbyRepository: LobbyRepository
) : ViewModel() {

    /**
     * Only this class writes the state; the UI sees the read-only view below, and every change
     * goes through update so the previous state is copied.
     */
    private val _uiState = MutableStateFlow(InvitationsUiState())
    val uiState: StateFlow<InvitationsUiState> = _uiState.asStateFlow()

    /**
     * Loading starts as soon as the view model is created, so the screen does not need to trigger
     * the first fetch.
     */
    init {
        loadNotifications()
    }

    fun loadNotifications() {
        viewModelScope.launch {
            // Clearing error here stops a message from a failed earlier load showing next to the
            // new load.
            _uiState.update { it.copy(isLoading = true, error = null) }

            notificationsRepository.getNotifications()
                .onSuccess { notifications ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            notifications = notifications.sortedByDescending { n -> n.createdAt.orEmpty() }
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = e.message ?: "Erreur lors du chargement des invitations"
                        )
                    }
                }
        }
    }

    fun joinInvitation(notification: NotificationItem) {
        val targetGameId = notification.gameId
        // A notification without a game cannot be joined, so the error is set at once and no
        // coroutine or request is started.
        if (targetGameId == null) {
            _uiState.update { it.copy(error = "Invitation invalide: partie introuvable") }
            return
        }

        viewModelScope.launch {
            // joiningGameId tells the UI which invitation is being accepted; both outcomes reset
            // it to null.
            _uiState.update { it.copy(joiningGameId = targetGameId, error = null) }

            lobbyRepository.joinGame(targetGameId)
                .onSuccess {
                    // The silent call runs in its own coroutine and is not awaited; its failure
                    // sets no error and its success keeps "Invitation acceptee" as the success
                    // message.
                    markAsRead(notification.id, silent = true)
                    _uiState.update {
                        it.copy(
                            joiningGameId = null,
                            navigateToGameId = targetGameId,
                            successMessage = "Invitation acceptee"
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            joiningGameId = null,
                            error = e.message ?: "Impossible de rejoindre cette partie"
                        )
                    }
                }
        }
    }

    fun markAsRead(notificationId: Long, silent: Boolean = false) {
        // Ids of zero or below are skipped, with no request and no state change.
        if (notificationId <= 0) return

        viewModelScope.launch {
            notificationsRepository.markAsRead(notificationId)
                .onSuccess {
                    // Only the matching item is flagged read in the local list; the list is not
                    // fetched again.
                    _uiState.update { state ->
                        state.copy(
                            notifications = state.notifications.map { notification ->
                                if (notification.id == notificationId) {
                                    notification.copy(isRead = true)
                                } else {
                                    notification
                                }
                            },
                            successMessage = if (silent) state.successMessage else "Invitation marquee comme lue"
                        )
                    }
                }
                .onFailure { e ->
                    if (!silent) {
                        _uiState.update {
                            it.copy(error = e.message ?: "Impossible de marquer comme lue")
                        }
                    }
                }
        }
    }

    fun markAllAsRead() {
        viewModelScope.launch {
            // The server call comes first, and the local list is flagged read only after it
            // succeeds.
            notificationsRepository.markAllAsRead()
                .onSuccess {
                    _uiState.update { state ->
                        state.copy(
                            notifications = state.notifications.map { it.copy(isRead = true) },
                            successMessage = "Toutes les invitations sont marquees comme lues"
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(error = e.message ?: "Impossible de tout marquer comme lu")
                    }
                }
        }
    }

    fun deleteNotification(notificationId: Long) {
        if (notificationId <= 0) return

        viewModelScope.launch {
            // The id stays in deletingIds while the request runs and is removed on both success
            // and failure, so a failed delete does not leave the item stuck in a pending state.
            _uiState.update { it.copy(deletingIds = it.deletingIds + notificationId) }

            notificationsRepository.deleteNotification(notificationId)
                .onSuccess {
                    _uiState.update { state ->
                        state.copy(
                            deletingIds = state.deletingIds - notificationId,
                            notifications = state.notifications.filter { it.id != notificationId },
                            successMessage = "Invitation supprimee"
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            deletingIds = it.deletingIds - notificationId,
                            error = e.message ?: "Impossible de supprimer cette invitation"
                        )
                    }
                }
        }
    }

    /**
     * clearError, clearSuccess and onNavigatedToGame let the UI consume one-shot values after it
     * has shown or acted on them.
     */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    fun clearSuccess() {
        _uiState.update { it.copy(successMessage = null) }
    }

    fun onNavigatedToGame() {
        _uiState.update { it.copy(navigateToGameId = null) }
    }

    class Factory(
        private val notificationsRepository: NotificationsRepository,
        private val lobbyRepository: LobbyRepository
    ) : ViewModelProvider.Factory {
        /**
         * The factory ignores modelClass and always builds an InvitationsViewModel, so the cast is
         * only correct when that class is what was requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return InvitationsViewModel(notificationsRepository, lobbyRepository) as T
        }
    }
}
