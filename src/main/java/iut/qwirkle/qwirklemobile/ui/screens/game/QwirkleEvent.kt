package iut.qwirkle.qwirklemobile.ui.screens.game

/** Evénement signalant un qwirkle réalisé par le joueur [playerName]. */
data class QwirkleEvent(
    val playerName: String
)
