package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.ui.geometry.Offset

/**
 * Equality compares points in order, plus depth.
 */
data class FaceProjection(val points: List<Offset>, val depth: Float)
