/*
 * Immutable hand tile with color, shape and hex strings; chosenShapeId stays null unless set.
 */
package iut.qwirkle.qwirklemobile.data.model

data class HandPiece(
    val gamePieceId: Long,
    val color: String,
    val shape: String,
    val hex: String,
    val chosenShapeId: Long? = null
)
