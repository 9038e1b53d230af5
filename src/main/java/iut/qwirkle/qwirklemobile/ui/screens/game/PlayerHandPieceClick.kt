package iut.qwirkle.qwirklemobile.ui.screens.game

import iut.qwirkle.qwirklemobile.data.model.HandPiece

/**
 * Click callback that forwards the given piece to the parent handler.
 *
 * @param onPieceClick parent callback.
 * @param piece the piece passed to onPieceClick.
 */
fun PlayerHandPieceClick(
    onPieceClick: (HandPiece) -> Unit,
    piece: HandPiece,
): () -> Unit = {
    onPieceClick(piece)
}
