/*
 * Shows the player's hand as a header row (label and sort button) above a row of tiles sized to
 * fit the width. A tap goes through onPieceClick, which picks the view-model call from the mode:
 * general selection, 3D placement selection, or deselection. In 2D, on the player's turn and
 * outside exchange mode, a tile can also be dragged. On release, its window position goes to the
 * shared BoardDropTarget, and the cell it returns feeds tryPlacePiece. Each HandTile keeps its own
 * drag state: its last layout coordinates, the finger position and the accumulated shift that its
 * graphics layer applies.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import iut.qwirkle.qwirklemobile.data.model.HandPiece

/**
 * The when covers all three SortMode values as an expression, so a new mode will not compile until
 * it gets a label here.
 */
private fun sortLabel(mode: SortMode) = when (mode) {
    SortMode.COLOR -> "Tri : couleur"
    SortMode.SHAPE -> "Tri : forme"
    SortMode.NONE -> "Tri : aucun"
}

/**
 * The hand: the sort button, then the tiles, tagged "hand_0", "hand_1"... in the order shown. In
 * 2D a tile is dragged onto the board; a tap selects it for an exchange, or in 3D for placement.
 */
@Composable
fun GameHand(uiState: GameUiState, viewModel: GameViewModel, isColorBlind: Boolean, drop: BoardDropTarget) {
    // Id of the piece picked for placement, or null; pieces are matched by gamePieceId, not by
    // object.
    val selected = uiState.selectedHandPiece?.gamePieceId
    val onPieceClick: (HandPiece) -> Unit = { piece ->
        when {
            // In 2D, and in exchange mode in any view, every tap goes to selectHandPiece; only 3D
            // outside exchange mode toggles, so a second tap on the selected piece deselects it
            // and a tap on another piece moves the selection.
            !uiState.is3D || uiState.exchangeMode -> viewModel.selectHandPiece(piece)
            piece.gamePieceId == selected -> viewModel.deselectPiece()
            else -> viewModel.selectPieceForPlacement(piece)
        }
    }
    // In 3D a cube is placed by selecting it and tapping a slot on the board, so dragging stays
    // off there; this flag is also a pointerInput key, so changing it restarts the gesture
    // handler.
    val canDrag = uiState.isMyTurn && !uiState.is3D && !uiState.exchangeMode
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            if (uiState.exchangeMode) "Touchez les pièces à échanger" else "Votre main",
            modifier = Modifier.weight(1f),
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        FilledTonalButton(onClick = viewModel::cycleSortMode) { PlayerHandSortButtonContent(sortLabel(uiState.sortMode)) }
    }
    BoxWithConstraints(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        // Width is shared as if there were at least six tiles, minus 6 dp each for spacing, and
        // capped at 52 dp: at 360 dp wide, six tiles give 360/6 − 6 = 54, capped to 52; nine tiles
        // give 40 − 6 = 34 dp.
        val tileSize = minOf(52.dp, maxWidth / maxOf(uiState.hand.size, 6) - 6.dp)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally)) {
            // Keying by gamePieceId keeps each tile's remembered drag state with its piece when
            // sorting reorders the hand.
            uiState.hand.forEachIndexed { index, piece ->
                key(piece.gamePieceId) {
                    val isSelected = piece.gamePieceId in uiState.selectedForExchange || piece.gamePieceId == selected
                    // When cellAt returns null (drop off the board) nothing is placed, and the
                    // tile springs back because its drag shift was already reset.
                    HandTile(
                        piece, index, isSelected, canDrag, isColorBlind,
                        Modifier.size(tileSize),
                        onClick = PlayerHandPieceClick(onPieceClick, piece),
                        onDrop = { window -> drop.cellAt(window)?.let { (x, y) -> viewModel.tryPlacePiece(piece, x, y) } }
                    )
                }
            }
        }
    }
}

/**
 * One hand tile: raised by 6 dp and bordered when selected, drawn above its neighbours while
 * dragged, and clickable in every mode.
 */
@Composable
private fun HandTile(
    piece: HandPiece,
    index: Int,
    isSelected: Boolean,
    canDrag: Boolean,
    isColorBlind: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
    onDrop: (Offset) -> Unit
) {
    // Refreshed on every layout so onDragEnd can turn the local pointer into window coordinates; a
    // detached or not-yet-laid-out tile drops nothing.
    var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // The pointer, in the tile's resting coordinates, and the tile's shift while dragged.
    var pointer by remember { mutableStateOf(Offset.Zero) }
    // Null when no drag is under way; it drives both the zIndex and the translation.
    var drag by remember { mutableStateOf<DragData?>(null) }
    Box(
        modifier
            .zIndex(if (drag != null) 1f else 0f)
            .onGloballyPositioned { coordinates = it }
            // Before the layer below, so the gesture reads positions in the tile's resting place.
            .pointerInput(piece, canDrag) {
                // No detector is installed when dragging is off; because canDrag is a key, turning
                // it on restarts this block.
                if (!canDrag) return@pointerInput
                // The detector only starts a drag once the finger passes touch slop, so a short
                // tap starts no drag.
                detectDragGestures(
                    onDragStart = { start -> pointer = start; drag = DragData(piece, 0f, 0f) },
                    onDragEnd = {
                        drag = null
                        coordinates?.takeIf { it.isAttached }?.let { onDrop(it.localToWindow(pointer)) }
                    },
                    onDragCancel = { drag = null }
                ) { change, amount ->
                    change.consume()
                    // The latest finger position, not a sum, read in resting coordinates because
                    // this modifier sits before graphicsLayer.
                    pointer = change.position
                    // Deltas accumulate: moves of (10, 0) then (5, −3) give a shift of (15, −3);
                    // after a cancel, drag stays null.
                    drag = drag?.let { it.copy(x = it.x + amount.x, y = it.y + amount.y) }
                }
            }
            .graphicsLayer {
                // The shift is applied at draw time, so the tile moves without a new layout.
                translationX = drag?.x ?: 0f
                translationY = drag?.y ?: 0f
            }
            .offset(y = if (isSelected) (-6).dp else 0.dp)
            .testTag("hand_$index")
            .semantics {
                contentDescription = "${piece.color} ${piece.shape}"
                selected = isSelected
            }
            .clickable(onClick = onClick)
    ) {
        // The border is null unless the tile is selected.
        QwirkleTile(
            piece.color, piece.shape, piece.hex, isColorBlind,
            border = MaterialTheme.colorScheme.primary.takeIf { isSelected }
        )
    }
}
