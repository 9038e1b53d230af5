/*
 * Describes one notification read from JSON; the game and sender fields are nullable, so each may
 * be absent.
 */
package iut.qwirkle.qwirklemobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class NotificationItem(
    val id: Long = 0,
    val type: String = "",
    val message: String = "",

    @SerializedName("isRead")
    val isRead: Boolean = false,

    val createdAt: String? = null,

    val gameId: Long? = null,
    val gameName: String? = null,
    val gameQrCode: Int? = null,

    val isGameInvitationExpired: Boolean = false,

    val fromUserId: Long? = null,
    val fromUsername: String? = null
)
