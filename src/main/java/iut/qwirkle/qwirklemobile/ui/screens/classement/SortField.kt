/*
 * Four sort keys: the position and each of the three scores.
 */
package iut.qwirkle.qwirklemobile.ui.screens.classement

enum class SortField { POSITION, SCORE_3D, SCORE_CUBE, SCORE_VOLEUR }
