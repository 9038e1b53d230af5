/*
 * Checks QwirkleValidator3D.validatePlacements one rule at a time. Each test gives a board and a
 * move and compares the returned error text, or null for a valid move. Board pieces come from cube
 * and hand placements from put; put gives every placement a new id from nextId. The expected
 * messages are the validator's exact strings, so any change to their wording breaks these
 * assertions.
 */
package iut.qwirkle.qwirklemobile.game

import iut.qwirkle.qwirklemobile.data.model.BoardPiece
import iut.qwirkle.qwirklemobile.data.model.HandPiece
import iut.qwirkle.qwirklemobile.data.model.TilePlacement
import org.junit.Assert.assertEquals
import org.junit.Test

/** The 3D rules: one axis, gaps filled by the board, the six face neighbours, lines of six, duplicates. */
class QwirkleValidator3DTest {
    /**
     * Seven colours let a full line of six keep distinct colours and still leave one more for the
     * seventh cube.
     */
    private val colors = listOf("rouge", "orange", "jaune", "vert", "bleu", "violet", "rose")
    /**
     * JUnit 4 builds a new test instance for each test method, so ids restart at 1 in every test.
     */
    private var nextId = 1L

    /**
     * Every piece gets the same hex value; the tests vary only the colour and shape names.
     */
    private fun cube(x: Int, y: Int, z: Int, color: String = "rouge", shape: String = "carre") =
        BoardPiece(x, y, z, color, shape, "#E53935")
    private fun put(x: Int, y: Int, z: Int, color: String = "rouge", shape: String = "carre") =
        TilePlacement(HandPiece(nextId++, color, shape, "#E53935"), x, y, z)
    /**
     * Maps the result to null when valid or to the error message otherwise, so one assertEquals
     * covers both outcomes.
     */
    private fun error(board: List<BoardPiece>, vararg placements: TilePlacement) =
        QwirkleValidator3D.validatePlacements(board, placements.toList()).let { if (it.valid) null else it.error }

    /**
     * A single red square at the origin, the board most tests build on.
     */
    private val origin = listOf(cube(0, 0, 0))

    @Test
    fun placedCubesStayOnOneAxis() {
        // A line along z (x and y constant) is fine, even on an empty board.
        assertEquals(null, error(emptyList(), put(0, 0, 0), put(0, 0, 1, shape = "cercle")))
        // Only one constant axis: a plane; none: a diagonal.
        val axis = "Les pieces doivent etre alignees sur un seul axe."
        assertEquals(axis, error(origin, put(1, 0, 0, shape = "cercle"), put(0, 1, 0, shape = "croix")))
        assertEquals(axis, error(origin, put(1, 0, 0, shape = "cercle"), put(2, 1, 1, shape = "croix")))
        // On an empty board the line must be unbroken.
        assertEquals("Les pieces doivent etre posees en ligne continue.",
            error(emptyList(), put(0, 0, 0), put(0, 0, 2, shape = "cercle")))
    }

    @Test
    fun aGapMustBeFilledByTheBoard() {
        val board = listOf(cube(3, 0, 1, shape = "cercle"))
        // x=2 and x=4 on the row y=0, z=1 leave x=3, which the board's circle fills, so the line
        // is continuous.
        assertEquals(null, error(board, put(2, 0, 1), put(4, 0, 1, shape = "croix")))
        // With x=2 and x=5, the board fills x=3 but x=4 stays empty. This message is worded
        // differently from the one for an empty board.
        assertEquals("Les pieces doivent etre en ligne continue.",
            error(board, put(2, 0, 1), put(5, 0, 1, shape = "croix")))
    }

    @Test
    fun onlyTheSixFaceNeighboursCount() {
        // A neighbour below on z connects just as one above does.
        assertEquals(null, error(origin, put(0, 0, 1, shape = "cercle")))
        assertEquals(null, error(origin, put(0, 0, -1, shape = "cercle")))
        // Sharing an edge or a corner only does not connect.
        val touch = "Au moins une piece doit toucher une piece existante."
        assertEquals(touch, error(origin, put(1, 1, 0, shape = "cercle")))
        assertEquals(touch, error(origin, put(1, 1, 1, shape = "cercle")))
        // Each face neighbour, on any axis, must share the colour or the shape.
        val board = origin + cube(1, 0, 1, "bleu", "croix")
        assertEquals("Chaque tuile doit partager la couleur ou la forme avec ses voisins.",
            error(board, put(1, 0, 0, "rouge", "cercle")))
    }

    @Test
    fun aLineHoldsAtMostSixCubes() {
        // Five stars along z at 0 to 4, each in a different colour, so the line is held together
        // by shape.
        val five = (0 until 5).map { cube(0, 0, it, colors[it], "etoile") }
        // A sixth star at z=5 makes a line of exactly six, which is accepted.
        assertEquals(null, error(five, put(0, 0, 5, colors[5], "etoile")))
        val six = five + cube(0, 0, 5, colors[5], "etoile")
        // A seventh star at z=6 in the unused colour rose keeps every colour distinct, so only the
        // length fails.
        assertEquals("Une ligne ne peut pas depasser 6 tuiles.", error(six, put(0, 0, 6, colors[6], "etoile")))
        // A red square and a red circle form a colour line. A blue circle at (0,2,0) matches its
        // neighbour's shape but not the line's colour.
        assertEquals("Chaque ligne doit partager la meme couleur ou la meme forme.",
            error(listOf(cube(0, 0, 0, "rouge", "carre"), cube(0, 1, 0, "rouge", "cercle")),
                put(0, 2, 0, "bleu", "cercle")))
    }

    @Test
    fun duplicatesAreRefused() {
        // The same cell used twice within one move gets its own message, distinct from a cell
        // already taken on the board.
        assertEquals("Doublon de position.", error(origin, put(1, 0, 0, shape = "cercle"), put(1, 0, 0, shape = "croix")))
        assertEquals("Une piece existe deja a cette position.", error(origin, put(0, 0, 0, shape = "cercle")))
        // A red square at (0,1,0) beside the red square at the origin repeats both colour and
        // shape.
        assertEquals("Doublon detecte dans une ligne de meme couleur.", error(origin, put(0, 1, 0)))
        // A red square and a blue square form a shape line; another red square at x=2 repeats a
        // tile already in it.
        assertEquals("Doublon detecte dans une ligne de meme forme.",
            error(listOf(cube(0, 0, 0, "rouge", "carre"), cube(1, 0, 0, "bleu", "carre")), put(2, 0, 0, "rouge", "carre")))
    }
}
