package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/**
 * The 3D cube board of the QWIRKLE3D and VOLEUR3D modes.
 *
 * One finger turns the view (yaw all the way round, pitch between 10 and 85; each cube shows the
 * face on each axis that looks at the eye), two fingers pan, pinch to zoom and twist to roll. A tap hits the front face under
 * the finger. While a hand cube is selected, the faint slots count too: a slot stands before the
 * cube face it touches, so a tap on a cube's face puts the selected cube against that face
 * (tryPlacePiece3D). Otherwise only cubes count: in pickup mode a cube of the board is stolen
 * (onBoardTapped3D), and out of it a temporary cube goes back to the hand (removePlacement).
 *
 * Each tappable case carries a tiny semantics node, centred on a point where a tap reaches it:
 * "Emplacement x,y,z" for an empty slot (a tap there places the selected hand cube), "Cube x,y,z"
 * for a cube (a tap there reaches it when no hand cube is selected, or in pickup mode).
 */
@Composable
fun GameBoard3D(
    uiState: GameUiState,
    viewModel: GameViewModel,
    isColorBlind: Boolean,
    modifier: Modifier = Modifier
) {
    val transform = remember { BoardTransformState3D() }
    val renderer = rememberShapeSvgRenderer()
    val textMeasurer = rememberTextMeasurer()
    var size by remember { mutableStateOf(IntSize.Zero) }
    val cells = remember(uiState.board, uiState.tempPlacements) {
        boardCells3D(uiState.board, uiState.tempPlacements)
    }

    // The view frames every case, centred on the middle of their bounds, then zoom and pan apply.
    val span = listOf(cells.maxOf { it.x } - cells.minOf { it.x }, cells.maxOf { it.y } - cells.minOf { it.y },
        cells.maxOf { it.z } - cells.minOf { it.z }).max() + 1
    val focus = Vec3(
        (cells.maxOf { it.x } + cells.minOf { it.x }) / 2f,
        (cells.maxOf { it.y } + cells.minOf { it.y }) / 2f,
        (cells.maxOf { it.z } + cells.minOf { it.z }) / 2f
    )
    val camera = BoardCamera3D(
        transform.yaw, transform.pitch, transform.roll,
        minOf(size.width, size.height) / ((span + 1) * 1.3f) * transform.zoom,
        Offset(size.width / 2f + transform.offsetX, size.height / 2f + transform.offsetY),
        focus
    )
    val drawn = cells.map { it to camera.cube(it.x, it.y, it.z) }.sortedWith(GameBoard3DDepthComparator())
    val currentDrawn by rememberUpdatedState(drawn)
    val currentState by rememberUpdatedState(uiState)

    val lastMoveIds = if (uiState.isShowingLastMove) uiState.lastMoveTiles.map { it.gamePieceId }.toSet() else emptySet()
    val slotColor = if (uiState.selectedHandPiece != null) MaterialTheme.colorScheme.primary
    else MaterialTheme.colorScheme.onSurface
    val edgeColor = MaterialTheme.colorScheme.onSurface

    Box(
        modifier
            .clipToBounds()
            .onSizeChanged { size = it }
            .semantics { contentDescription = "Plateau 3D" }
            .pointerInput(viewModel) {
                detectTapGestures { point ->
                    val state = currentState
                    val cubesOnly = state.pickupMode || state.selectedHandPiece == null
                    val face = faceAt(currentDrawn, point) { !cubesOnly || !it.isSlot } ?: return@detectTapGestures
                    val cell = currentDrawn.first { (c, _) ->
                        c.x == face.gridX && c.y == face.gridY && c.z == face.gridZ
                    }.first
                    when {
                        state.pickupMode -> viewModel.onBoardTapped3D(cell.x, cell.y, cell.z)
                        cell.placement != null -> viewModel.removePlacement(cell.placement)
                        cell.isSlot -> viewModel.tryPlacePiece3D(cell.x, cell.y, cell.z)
                    }
                }
            }
            .pointerInput(transform) {
                awaitEachGesture {
                    awaitFirstDown(requireUnconsumed = false)
                    // A quarter turn for about 360 dp of drag.
                    val degreesPerPx = 0.25f / density
                    var travel = 0f
                    do {
                        val event = awaitPointerEvent()
                        val fingers = event.changes.count { it.pressed }
                        val pan = event.calculatePan()
                        if (travel <= viewConfiguration.touchSlop) travel += pan.getDistance()
                        if (travel > viewConfiguration.touchSlop || fingers > 1) {
                            if (fingers > 1) {
                                transform.zoom = (transform.zoom * event.calculateZoom()).coerceIn(0.3f, 4f)
                                transform.roll += event.calculateRotation()
                                transform.offsetX += pan.x
                                transform.offsetY += pan.y
                            } else {
                                transform.yaw -= pan.x * degreesPerPx
                                transform.pitch = (transform.pitch + pan.y * degreesPerPx).coerceIn(10f, 85f)
                            }
                            event.changes.forEach { if (it.positionChanged()) it.consume() }
                        }
                    } while (event.changes.any { it.pressed })
                }
            }
    ) {
        Canvas(Modifier.fillMaxSize()) {
            drawn.forEach { (cell, cube) ->
                val piece = cell.piece
                val placement = cell.placement
                when {
                    piece != null -> drawCube(
                        cube, pieceColor(piece.hex), piece.shape, renderer,
                        if (piece.gamePieceId in lastMoveIds) Color(0xFFFACC15) else null,
                        piece.color.takeIf { isColorBlind }, textMeasurer
                    )
                    placement != null -> drawCube(
                        cube, pieceColor(placement.piece.hex), placement.piece.shape, renderer, Color(0xFF22C55E),
                        placement.piece.color.takeIf { isColorBlind }, textMeasurer
                    )
                    else -> cube.faces.forEach { f ->
                        val path = facePath(f.projection)
                        drawPath(path, slotColor.copy(alpha = 0.07f))
                        drawPath(path, edgeColor.copy(alpha = 0.25f), style = Stroke(1.5f))
                    }
                }
            }
        }
        // Semantics anchors, 4 px wide and centred on their tap point; they take no touch, so the
        // tap reaches the board below.
        val anchor = with(LocalDensity.current) { 4.toDp() }
        drawn.forEach { (cell, cube) ->
            val point = tapPoint(drawn, cell, cube) { cell.isSlot || !it.isSlot }
            val label = if (cell.isSlot) "Emplacement" else "Cube"
            if (point != null) Box(
                Modifier
                    .absoluteOffset { IntOffset((point.x - 2f).roundToInt(), (point.y - 2f).roundToInt()) }
                    .size(anchor)
                    .semantics { contentDescription = "$label ${cell.x},${cell.y},${cell.z}" }
            )
        }
    }
}

private fun facePath(face: FaceProjection) = Path().apply {
    face.points.forEachIndexed { i, p -> if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y) }
    close()
}

/**
 * Draws the three faces, each in the cube's colour (lighter the more it faces the eye) with the
 * cube's shape stretched onto it; [outline] marks a temporary or last-move cube. In colour-blind
 * mode the first two letters of [colorName] mark each face's corner, as on the 2D tiles.
 */
private fun DrawScope.drawCube(
    cube: CubeProjection,
    color: Color,
    shape: String,
    renderer: ShapeSvgRenderer,
    outline: Color?,
    colorName: String?,
    textMeasurer: TextMeasurer
) {
    val shapeTint = if (color.luminance() > 0.6f) Color(0xFF1F2937) else Color.White
    cube.faces.sortedBy { it.projection.depth }.forEach { f ->
        val path = facePath(f.projection)
        val light = 0.65f + 0.35f * f.normalDepth
        drawPath(path, Color(color.red * light, color.green * light, color.blue * light))
        drawPath(path, Color.Black.copy(alpha = 0.35f), style = Stroke(1.5f))
        // The shape is drawn on a 100 x 100 square, mapped onto the face by its two edges.
        val (p0, p1, _, p3) = f.projection.points
        val c = centroid(f.projection.points)
        val matrix = Matrix().apply {
            values[Matrix.ScaleX] = (p1.x - p0.x) / 100f
            values[Matrix.SkewY] = (p1.y - p0.y) / 100f
            values[Matrix.SkewX] = (p3.x - p0.x) / 100f
            values[Matrix.ScaleY] = (p3.y - p0.y) / 100f
            values[Matrix.TranslateX] = c.x
            values[Matrix.TranslateY] = c.y
        }
        withTransform({ transform(matrix) }) {
            drawSvgShape(renderer, shape, shapeTint, Offset.Zero, 64f, 64f)
            if (colorName != null) {
                val style = TextStyle(color = shapeTint, fontSize = 20.toSp(), fontWeight = FontWeight.Bold)
                drawText(textMeasurer, colorName.take(2).uppercase(), Offset(-46f, -48f), style)
            }
        }
    }
    if (outline != null) {
        cube.faces.forEach { drawPath(facePath(it.projection), outline, style = Stroke(4f)) }
    }
}

private fun pieceColor(hex: String): Color =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrDefault(Color.Gray)
