/*
 * One confetti particle's fixed velocity, colour, size, spin rate and time offset.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.ui.graphics.Color

data class ConfettiPiece(
    val vx: Float, val vy: Float,
    val color: Color,
    val size: Float,
    val rotSpeed: Float,
    val timeOffset: Float
)
