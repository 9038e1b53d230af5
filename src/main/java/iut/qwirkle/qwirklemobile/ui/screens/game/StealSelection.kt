package iut.qwirkle.qwirklemobile.ui.screens.game

import iut.qwirkle.qwirklemobile.data.model.HandPiece

/**
 * Sélection en cours lors d'un vol : la pièce choisie et son origine sur le plateau
 * ([fromX], [fromY], [fromZ]).
 */
data class StealSelection(
    val piece: HandPiece,
    val fromX: Int,
    val fromY: Int,
    val fromZ: Int = 0
) {
    /**
     * Shortcut to the selected piece's game id, not a separate identifier.
     */
    val pieceId: Long get() = piece.gamePieceId
}
