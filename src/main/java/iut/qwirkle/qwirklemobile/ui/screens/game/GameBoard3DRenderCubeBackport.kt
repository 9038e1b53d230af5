package iut.qwirkle.qwirklemobile.ui.screens.game

/**
 * Backport holder without members.
 */
class GameBoard3DRenderCubeBackport
