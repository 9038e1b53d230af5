/*
 * Display data for one ranking row; the three scores are held as already formatted strings, not
 * numbers.
 */
package iut.qwirkle.qwirklemobile.ui.screens.classement

import androidx.compose.ui.graphics.Color

data class PlayerRank(
    val position: Int,
    val pseudo: String,
    val avatarRes: Int,
    val rankIconRes: Int,
    val score3D: String,
    val scoreCube: String,
    val scoreVoleur: String,
    val rankColor: Color
)
