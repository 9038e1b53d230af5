/*
 * Friend-request entry keyed by friendshipId; the other user's rank and avatars may be null.
 */
package iut.qwirkle.qwirklemobile.data.model

data class FriendRequestItem(
    val friendshipId: Long,
    val otherUserId: Long,
    val otherUsername: String,
    val otherRank: String?,
    val otherAvatarUrl: String?,
    val otherAvatarId: Int?,
    val direction: String
)
