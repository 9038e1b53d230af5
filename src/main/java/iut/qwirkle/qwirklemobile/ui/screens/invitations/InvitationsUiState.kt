/*
 * Immutable state for the invitations screen: notifications, a loading flag, error and success
 * texts, and the game and notification ids in progress.
 */
package iut.qwirkle.qwirklemobile.ui.screens.invitations

import iut.qwirkle.qwirklemobile.data.model.NotificationItem

data class InvitationsUiState(
    val notifications: List<NotificationItem> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val successMessage: String? = null,
    val joiningGameId: Long? = null,
    val deletingIds: Set<Long> = emptySet(),
    val navigateToGameId: Long? = null
)
