package iut.qwirkle.qwirklemobile.data.remote.dto

/**
 * A tile as the server sends it, on the board or in a hand. Coordinates and looks may be absent.
 */
data class TileDto(
    val gamePieceId: Long,
    val x: Int? = null,
    val y: Int? = null,
    val z: Int? = null,
    val color: String? = null,
    val shape: String? = null,
    val hex: String? = null,
    val chosenShapeId: Long? = null
)
