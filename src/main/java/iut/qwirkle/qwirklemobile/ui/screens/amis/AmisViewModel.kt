package iut.qwirkle.qwirklemobile.ui.screens.amis

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import iut.qwirkle.qwirklemobile.data.remote.api.FriendsApi
import iut.qwirkle.qwirklemobile.data.remote.api.UserApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.Response

class AmisViewModel(
    private val friendsApi: FriendsApi,
    private val userApi: UserApi
) : ViewModel() {

    private val _uiState = MutableStateFlow(FriendsUiState())
    val uiState: StateFlow<FriendsUiState> = _uiState.asStateFlow()

    private var searchJob: Job? = null

    init {
        loadAll()
    }

    fun loadAll() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            val friends = async { runCatching { friendsApi.getFriends() }.getOrNull() }
            val received = async { runCatching { friendsApi.getReceivedFriendRequests() }.getOrNull() }
            val sent = async { runCatching { friendsApi.getSentFriendRequests() }.getOrNull() }
            val results = listOf(friends.await(), received.await(), sent.await())
            _uiState.update {
                it.copy(
                    isLoading = false,
                    friends = friends.await()?.body() ?: it.friends,
                    receivedRequests = received.await()?.body() ?: it.receivedRequests,
                    sentRequests = sent.await()?.body() ?: it.sentRequests,
                    error = if (results.all { r -> r?.isSuccessful == true }) it.error
                    else "Impossible de charger vos amis"
                )
            }
        }
    }

    /** Searches from two letters on, 400 ms after the last keystroke. */
    fun updateSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
        searchJob?.cancel()
        if (query.length < 2) {
            _uiState.update { it.copy(searchResults = emptyList()) }
            return
        }
        searchJob = viewModelScope.launch {
            delay(400)
            val response = runCatching { userApi.searchUsers(query) }.getOrNull()
            if (response?.isSuccessful == true) {
                _uiState.update { it.copy(searchResults = response.body().orEmpty()) }
            } else {
                _uiState.update { it.copy(error = "La recherche a échoué") }
            }
        }
    }

    fun selectTab(index: Int) = _uiState.update { it.copy(selectedTab = index) }

    fun sendFriendRequest(userId: Long) =
        act("Demande d'ami envoyée", "Impossible d'envoyer la demande") { friendsApi.sendFriendRequest(userId) }

    /** AmisScreen hands over the other user's id; the API wants the friendship id of that request. */
    fun acceptRequest(otherUserId: Long) {
        val request = findReceivedRequest(otherUserId) ?: return
        act("Demande acceptée", "Impossible d'accepter la demande") { friendsApi.acceptFriendRequest(request.friendshipId) }
    }

    fun declineRequest(otherUserId: Long) {
        val request = findReceivedRequest(otherUserId) ?: return
        act("Demande refusée", "Impossible de refuser la demande") { friendsApi.declineFriendRequest(request.friendshipId) }
    }

    fun removeFriend(friendId: Long) =
        act("Ami retiré", "Impossible de retirer cet ami") { friendsApi.deleteFriend(friendId) }

    fun clearError() = _uiState.update { it.copy(error = null) }

    fun clearSuccess() = _uiState.update { it.copy(successMessage = null) }

    private fun findReceivedRequest(otherUserId: Long) =
        _uiState.value.receivedRequests.firstOrNull { it.otherUserId == otherUserId }.also { request ->
            if (request == null) _uiState.update { it.copy(error = "Demande introuvable") }
        }

    private fun act(success: String, failure: String, call: suspend () -> Response<Unit>) {
        viewModelScope.launch {
            val ok = runCatching { call() }.getOrNull()?.isSuccessful == true
            _uiState.update { if (ok) it.copy(successMessage = success) else it.copy(error = failure) }
            loadAll()
        }
    }

    class Factory(
        private val friendsApi: FriendsApi,
        private val userApi: UserApi
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = AmisViewModel(friendsApi, userApi) as T
    }
}
