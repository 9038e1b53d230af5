/*
 * Holds whether a hand has a playable tile and, if not, why.
 */
package iut.qwirkle.qwirklemobile.game

data class PlayabilityResult(
    val canPlay: Boolean,
    val reason: String? = null
)
