/*
 * Selects which of the three player scores ranks and sorts players.
 */
package iut.qwirkle.qwirklemobile.ui.screens.classement

enum class GameMode { CLASSIC, CUBE, THREE_D }
