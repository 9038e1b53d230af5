/*
 * Renders the flat Qwirkle board as a grid of tile boxes and records its layout, so a hand tile
 * dropped anywhere in the window can be mapped to a grid cell. GameBoard2D derives the grid bounds
 * from placed and temporary tiles and sizes the cells to fit. On every composition it writes the
 * cell size, grid origin and minimum coordinates into the shared BoardDropTarget, while layout
 * callbacks store the clipped area and the zoomed layer. BoardDropTarget.cellAt reads those fields
 * back, so it only returns cells once the board has been laid out. Each cell draws a QwirkleTile
 * or an empty outlined square and forwards taps to the view model.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.floor
import kotlin.math.roundToInt

private val TileBackground = Color(0xFF1F1F24)
/**
 * Outline for tiles placed this turn but not yet confirmed.
 */
private val TempTileBorder = Color(0xFF4CAF50)
/**
 * Outline for board tiles of the last move, used only while that move is shown.
 */
private val LastMoveBorder = Color(0xFFFFC107)

/**
 * Where a hand tile dropped in window coordinates lands on the 2D board: the board's layer (after
 * pan and zoom) and its grid, as last laid out.
 */
class BoardDropTarget {
    // Layout of the clipped board box; cellAt rejects window points outside its bounds.
    var area: LayoutCoordinates? = null
    // Layout of the inner zoomed and panned layer, used to turn a window point back into unzoomed
    // layer pixels.
    var layer: LayoutCoordinates? = null
    // Cell side in unzoomed pixels; it starts at 1 so cellAt has a non-zero divisor before the
    // first layout.
    var cellPx = 1f
    // Pixel offsets of the grid's top-left corner inside the layer, which centre the grid.
    var left = 0f
    var top = 0f
    // Grid coordinates of the top-left cell, added back to the column and row indices in cellAt.
    var minX = 0
    var minY = 0

    /** The cell under [window], or null outside the board's visible area. */
    fun cellAt(window: Offset): Pair<Int, Int>? {
        // Both layouts must still be attached; a detached one yields null rather than a cell
        // computed from stale geometry.
        if (area?.takeIf { it.isAttached }?.boundsInWindow()?.contains(window) != true) return null
        // windowToLocal undoes the layer's scale and translation, so the point is in the same
        // pixels as left, top and cellPx.
        val local = layer?.takeIf { it.isAttached }?.windowToLocal(window) ?: return null
        // floor keeps points left of or above the grid negative. For example, with cellPx 48, left
        // 10 and minX -2, local x 110 gives floor(100/48) = 2, so x = 0. Local x 5 gives
        // floor(-5/48) = -1, so x = -3.
        return (floor((local.x - left) / cellPx).toInt() + minX) to (floor((local.y - top) / cellPx).toInt() + minY)
    }
}

/**
 * The flat board: every cell of the occupied area plus a one-cell margin, scaled to fit, then
 * panned and zoomed by [BoardTransformState]. Cell (x, y) carries the test tag "cell_x_y" and, when
 * a tile lies there, the tile's "colour shape" as its description.
 */
@Composable
fun GameBoard2D(
    uiState: GameUiState,
    viewModel: GameViewModel,
    isColorBlind: Boolean,
    drop: BoardDropTarget,
    modifier: Modifier = Modifier
) {
    // Remembered so zoom and pan persist across recompositions; the gesture handler writes it and
    // the graphicsLayer below reads it.
    val transform = remember { BoardTransformState() }
    // Tiles keyed by (x, y) for lookup per cell; where a temporary tile shares coordinates with a
    // board tile, the temporary one wins in the loop below.
    val placed = uiState.board.associateBy { it.x to it.y }
    val temps = uiState.tempPlacements.associateBy { it.x to it.y }
    // Empty unless the last move is being shown, which turns off the highlight.
    val lastMove = if (uiState.isShowingLastMove) uiState.lastMoveTiles.map { it.x to it.y }.toSet() else emptySet()
    val cells = placed.keys + temps.keys
    // The occupied bounds are widened by one on every side, leaving a ring of empty cells. With no
    // tiles the grid is 3 by 3 around (0, 0). Tiles at x = 0..2 give minX = -1, maxX = 3 and cols
    // = 5.
    val minX = (cells.minOfOrNull { it.first } ?: 0) - 1
    val maxX = (cells.maxOfOrNull { it.first } ?: 0) + 1
    val minY = (cells.minOfOrNull { it.second } ?: 0) - 1
    val maxY = (cells.maxOfOrNull { it.second } ?: 0) + 1
    val cols = maxX - minX + 1
    val rows = maxY - minY + 1

    BoxWithConstraints(
        modifier
            .fillMaxSize()
            .clipToBounds()
            .onGloballyPositioned { drop.area = it }
            .pointerInput(Unit) {
                // Pinch zoom multiplies the current factor and is clamped to 0.5–4; pan adds raw
                // pixels with no bound.
                detectTransformGestures { _, pan, zoom, _ ->
                    transform.zoom = (transform.zoom * zoom).coerceIn(0.5f, 4f)
                    transform.offsetX += pan.x
                    transform.offsetY += pan.y
                }
            }
    ) {
        // The smallest of 48 dp and the sizes that fit every column and row. At 360 dp wide, 5
        // columns stay at 48 dp and 10 columns shrink to 36 dp, given enough height.
        val cell: Dp = minOf(48.dp, maxWidth / cols, maxHeight / rows)
        val cellPx = with(LocalDensity.current) { cell.toPx() }
        // Half of the spare width and height on each side, so the grid sits centred before zoom.
        val left = (constraints.maxWidth - cols * cellPx) / 2f
        val top = (constraints.maxHeight - rows * cellPx) / 2f
        // Written during composition so cellAt uses the same geometry this pass draws with.
        drop.cellPx = cellPx
        drop.left = left
        drop.top = top
        drop.minX = minX
        drop.minY = minY
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer {
                    scaleX = transform.zoom
                    scaleY = transform.zoom
                    translationX = transform.offsetX
                    translationY = transform.offsetY
                }
                .onGloballyPositioned { drop.layer = it }
        ) {
            // Every cell in the bounding rectangle is composed, empty ones included, so the box
            // count is cols × rows.
            for (x in minX..maxX) for (y in minY..maxY) {
                val piece = placed[x to y]
                val temp = temps[x to y]
                // Accessibility text: a temporary tile wins over a board tile, last-move tiles get
                // a suffix and empty cells get none.
                val description = when {
                    temp != null -> "${temp.piece.color} ${temp.piece.shape}, provisoire"
                    piece != null && (x to y) in lastMove -> "${piece.color} ${piece.shape}, dernier coup"
                    piece != null -> "${piece.color} ${piece.shape}"
                    else -> null
                }
                Box(
                    Modifier
                        .offset {
                            // x - minX and y - minY are column and row indices starting at 0,
                            // measured from the centred grid origin.
                            IntOffset(
                                (left + (x - minX) * cellPx).roundToInt(),
                                (top + (y - minY) * cellPx).roundToInt()
                            )
                        }
                        .size(cell)
                        .padding(1.dp)
                        .testTag("cell_${x}_$y")
                        .semantics { description?.let { contentDescription = it } }
                        // A temporary tile goes back to the hand; any other tap is a board tap
                        // (a steal in pickup mode).
                        .clickable { if (temp != null) viewModel.removePlacement(temp) else viewModel.onBoardTapped(x, y) }
                ) {
                    // Drawing mirrors the description. A temporary tile gets the green outline, a
                    // board tile gets the amber outline only in the last move, and an empty cell
                    // gets a faint rounded outline.
                    when {
                        temp != null -> QwirkleTile(temp.piece.color, temp.piece.shape, temp.piece.hex, isColorBlind, border = TempTileBorder)
                        piece != null -> QwirkleTile(
                            piece.color, piece.shape, piece.hex, isColorBlind,
                            border = LastMoveBorder.takeIf { (x to y) in lastMove }
                        )
                        else -> Box(
                            Modifier
                                .fillMaxSize()
                                .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.2f), RoundedCornerShape(4.dp))
                        )
                    }
                }
            }
        }
    }
}

/**
 * A tile: its shape drawn in its hex colour on a dark square. In colour-blind mode the colour's
 * first two letters mark the corner, so no two colours look alike without colour.
 */
@Composable
fun QwirkleTile(
    color: String,
    shape: String,
    hex: String,
    isColorBlind: Boolean,
    modifier: Modifier = Modifier,
    border: Color? = null
) {
    val renderer = rememberShapeSvgRenderer()
    // An unparsable hex string falls back to gray instead of throwing; parsing reruns only when
    // hex changes.
    val tint = remember(hex) { runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrDefault(Color.Gray) }
    val shapeOfTile = RoundedCornerShape(6.dp)
    Box(
        modifier
            .fillMaxSize()
            .background(TileBackground, shapeOfTile)
            .then(if (border != null) Modifier.border(2.dp, border, shapeOfTile) else Modifier)
    ) {
        Canvas(Modifier.fillMaxSize()) {
            // The shape covers 70% of the tile on each axis, centred.
            drawSvgShape(renderer, shape, tint, center, size.width * 0.7f, size.height * 0.7f)
        }
        if (isColorBlind) {
            // A colour name shorter than two characters is shown whole.
            Text(
                color.take(2).uppercase(),
                modifier = Modifier.align(Alignment.TopStart).padding(start = 2.dp),
                color = Color.White,
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
