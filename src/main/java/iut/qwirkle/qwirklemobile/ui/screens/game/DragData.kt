/*
 * Pairs a hand piece with x and y floats, compared by value.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import iut.qwirkle.qwirklemobile.data.model.HandPiece

data class DragData(val piece: HandPiece, val x: Float, val y: Float)
