/*
 * One player's entry in a game snapshot; qwirkleCount, isBot, rank and botDifficulty fall back to
 * zero, false or null when omitted.
 */
package iut.qwirkle.qwirklemobile.data.model

data class GameStatePlayer(
    val userId: Long,
    val username: String,
    val score: Int,
    val seatNumber: Int,
    val profilePicture: Int?,
    val host: Boolean,
    val qwirkleCount: Int = 0,
    val isBot: Boolean = false,
    val rank: String? = null,
    val botDifficulty: String? = null
)
