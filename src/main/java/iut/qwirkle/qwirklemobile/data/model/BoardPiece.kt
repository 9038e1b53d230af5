/*
 * Holds one board tile's coordinates, layer z (default 0), color, shape and hex.
 */
package iut.qwirkle.qwirklemobile.data.model

data class BoardPiece(
    val x: Int,
    val y: Int,
    val z: Int = 0,
    val color: String,
    val shape: String,
    val hex: String,
    val gamePieceId: Long = 0,
    val chosenShapeId: Long? = null
)
