/*
 * Declares an empty class with no members in the lobby package.
 */
package iut.qwirkle.qwirklemobile.ui.screens.lobby

class `LobbyUiState$$ExternalSyntheticBackport0`
