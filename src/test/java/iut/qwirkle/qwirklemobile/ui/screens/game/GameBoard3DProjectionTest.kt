/*
 * Tests the 3D board's geometry: which empty cells are offered as slots, in what order cubes are
 * drawn, and which face a screen point hits. drawn projects each cell with a camera and sorts the
 * pairs with GameBoard3DDepthComparator; that sorted list is what faceAt and tapPoint receive. The
 * camera values are fixed, so the expected orders and faces stay reproducible.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.ui.geometry.Offset
import iut.qwirkle.qwirklemobile.data.model.BoardPiece
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The board's slots, the projection's depth order and what a tap reaches. */
class GameBoard3DProjectionTest {
    /**
     * The first argument is the yaw; the half-turn test changes only this value, from 45 to 225.
     */
    private val camera = BoardCamera3D(45f, 60f, 0f, 100f, Offset(500f, 500f))
    /**
     * Pairs each cell with its projected cube and sorts the pairs with the comparator; a test may
     * pass another camera.
     */
    private fun drawn(cells: List<Cell3D>, camera: BoardCamera3D = this.camera) = cells.map { it to camera.cube(it.x, it.y, it.z) }
        .sortedWith(GameBoard3DDepthComparator())

    @Test
    fun slotsAreTheFreeFaceNeighboursAboveTheFloor() {
        // An empty board offers only the origin cell.
        assertEquals(listOf(Cell3D(0, 0, 0)), boardCells3D(emptyList(), emptyList()))
        val cells = boardCells3D(listOf(BoardPiece(0, 0, 0, "rouge", "carre", "#E53935", 7)), emptyList())
        // Around one cube at the origin, the slots are its four side neighbours and the cell
        // above; (0,0,-1) is absent because it is below the floor.
        assertEquals(setOf(Triple(1, 0, 0), Triple(-1, 0, 0), Triple(0, 1, 0), Triple(0, -1, 0), Triple(0, 0, 1)),
            cells.filter { it.isSlot }.map { Triple(it.x, it.y, it.z) }.toSet())
    }

    @Test
    fun cubesAreDrawnFromTheBackToTheFrontAndATapHitsTheFrontFace() {
        val order = drawn(listOf(Cell3D(0, 0, 1), Cell3D(1, 1, 0), Cell3D(0, 0, 0), Cell3D(-1, 0, 0)))
            .map { (c, _) -> Triple(c.x, c.y, c.z) }
        assertEquals(listOf(Triple(-1, 0, 0), Triple(0, 0, 0), Triple(1, 1, 0), Triple(0, 0, 1)), order)

        // The slot above a cube stands before its top, unless only cubes count.
        val piece = BoardPiece(0, 0, 0, "rouge", "carre", "#E53935", 7)
        val board = drawn(boardCells3D(listOf(piece), emptyList()))
        val cube = board.first { it.first.piece != null }
        val top = centroid(cube.second.top.points)
        assertEquals(IsoFace(0, 0, 1, "+z"), faceAt(board, top))
        assertEquals(IsoFace(0, 0, 0, "+z"), faceAt(board, top) { !it.isSlot })
        assertEquals(top, tapPoint(board, cube.first, cube.second) { !it.isSlot })
        // The screen origin lies far from the cubes drawn around (500, 500), so nothing is hit
        // there.
        assertEquals(null, faceAt(board, Offset(0f, 0f)))
    }

    @Test
    fun afterAHalfTurnTheSlotOnTheMinusXSideIsReachedThroughItsFrontFace() {
        val pieces = listOf(Triple(0, 0, 0), Triple(1, 0, 0), Triple(0, 1, 0), Triple(0, 0, 1))
            .map { (x, y, z) -> BoardPiece(x, y, z, "rouge", "carre", "#E53935", 7) }
        // A yaw of 225 instead of 45 turns the board half round.
        val board = drawn(boardCells3D(pieces, emptyList()), BoardCamera3D(225f, 60f, 0f, 100f, Offset(500f, 500f)))
        val (slot, cube) = board.first { (c, _) -> Triple(c.x, c.y, c.z) == Triple(-1, 0, 0) }
        // Its top is hidden by the slot above; the face on the x axis that looks at the eye is its -x side.
        val face = faceAt(board, tapPoint(board, slot, cube) { true } ?: error("slot (-1,0,0) is hidden"))
        assertEquals(IsoFace(-1, 0, 0, "+x"), face)
        assertTrue(cube.faces.single { it.id == "+x" }.normalDepth > 0f)
    }

    @Test
    fun theThreeDrawnFacesFaceTheEyeAcrossTheTurningRange() {
        // Four corners of the turning range: yaw 5 and 85 combined with pitch 10 and 85.
        for (yaw in listOf(5f, 85f)) for (pitch in listOf(10f, 85f)) {
            val faces = BoardCamera3D(yaw, pitch, 0f, 100f, Offset.Zero).cube(2, -1, 3).faces
            // At each corner, the cube is drawn with its +x, +y and +z faces, in that order.
            assertEquals(listOf("+x", "+y", "+z"), faces.map { it.id })
            assertTrue(faces.all { it.normalDepth > 0f })
        }
    }
}
