/*
 * Immutable friend entry; rank and both avatar fields may be null.
 */
package iut.qwirkle.qwirklemobile.data.model

data class FriendItem(
    val userId: Long,
    val username: String,
    val rank: String?,
    val avatarUrl: String?,
    val avatarId: Int?,
    val friendshipId: Long
)
