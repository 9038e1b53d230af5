package iut.qwirkle.qwirklemobile.ui.components

/**
 * Items de navigation présents dans la barre inférieure commune.
 */
enum class BottomBarItem { GAME, PROFILE, SETTINGS, CLASSEMENT, INVITATIONS, AMIS }
