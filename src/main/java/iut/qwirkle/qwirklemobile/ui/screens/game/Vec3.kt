/*
 * Three float coordinates grouped into one immutable value.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

internal data class Vec3(
    val x: Float,
    val y: Float,
    val z: Float
)
