package iut.qwirkle.qwirklemobile.data.remote.dto

/**
 * Built directly, the defaults describe a successful, unfinished move worth 0 points.
 */
data class MoveActionResponse(
    val success: Boolean = true,
    val score: Int = 0,
    val gameFinished: Boolean = false,
    // id du joueur qui doit jouer le prochain coup
    val nextPlayerId: Long? = null
)
