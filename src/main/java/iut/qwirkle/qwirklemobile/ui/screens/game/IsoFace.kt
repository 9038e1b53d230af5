package iut.qwirkle.qwirklemobile.ui.screens.game

/**
 * Une face visible d'un slot iso, repérée par les coordonnées [gridX]/[gridY]/[gridZ]
 * de la case et par le nom de la [face].
 */
internal data class IsoFace(
    val gridX: Int,
    val gridY: Int,
    val gridZ: Int,
    val face: String
)
