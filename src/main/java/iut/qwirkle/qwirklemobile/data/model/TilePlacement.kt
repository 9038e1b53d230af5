/*
 * Puts a hand piece at x, y, z; z defaults to 0.
 */
package iut.qwirkle.qwirklemobile.data.model

data class TilePlacement(
    val piece: HandPiece,
    val x: Int,
    val y: Int,
    val z: Int = 0
)
