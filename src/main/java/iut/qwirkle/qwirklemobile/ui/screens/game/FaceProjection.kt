package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.ui.geometry.Offset

/**
 * Private to this file; equality compares points in order, plus depth.
 */
private data class FaceProjection(val points: List<Offset>, val depth: Float)
