/*
 * Same six fields as ConfettiPiece, yet a distinct type, so values don't interchange.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.ui.graphics.Color

data class ConfettiPiece3D(
    val vx: Float,
    val vy: Float,
    val color: Color,
    val size: Float,
    val rotSpeed: Float,
    val timeOffset: Float
)
