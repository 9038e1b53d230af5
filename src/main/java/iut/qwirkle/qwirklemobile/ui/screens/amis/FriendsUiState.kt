package iut.qwirkle.qwirklemobile.ui.screens.amis

import iut.qwirkle.qwirklemobile.data.model.FriendItem
import iut.qwirkle.qwirklemobile.data.model.FriendRequestItem
import iut.qwirkle.qwirklemobile.data.model.User

data class FriendsUiState(
    val friends: List<FriendItem> = emptyList(),
    val receivedRequests: List<FriendRequestItem> = emptyList(),
    val sentRequests: List<FriendRequestItem> = emptyList(),
    val searchQuery: String = "",
    val searchResults: List<User> = emptyList(),
    val selectedTab: Int = 0,
    val isLoading: Boolean = false,
    val error: String? = null,
    val successMessage: String? = null
)
