package iut.qwirkle.qwirklemobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * Game participant read by Gson; the ready and host flags accept either JSON key.
 */
data class GamePlayer(
    val id: Long,
    val gameId: Long?,
    val userId: Long?,
    val username: String?,
    val profilePicture: Int?,
    val seatNumber: Int,
    val score: Int,
    @SerializedName(value = "ready", alternate = ["isReady"]) val isReady: Boolean = false,
    @SerializedName(value = "host", alternate = ["isHost"]) val isHost: Boolean = false
) {
    /**
     * Null usernames show as "Joueur".
     */
    val displayName: String
        get() = username ?: "Joueur"

    /**
     * Returns userId unchanged, so it is null whenever userId is.
     */
    val resolvedUserId: Long?
        get() = userId
}
