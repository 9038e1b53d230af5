package iut.qwirkle.qwirklemobile.data.remote.dto

/**
 * Requête d'échange de pièces.
 */
data class ExchangeRequest(
    val pieceIds: List<Long>,
)
