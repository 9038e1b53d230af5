package iut.qwirkle.qwirklemobile.ui.screens.game

/** Ordre d'affichage de la main : par couleur, par forme, ou aucun tri. */
enum class SortMode { COLOR, SHAPE, NONE }
