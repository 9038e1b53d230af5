/*
 * Unit tests for QwirkleValidator, with no app or server. Tiles are written as "colour shape"
 * strings and placed at (x, y) pairs. A board and the placements of one move go through
 * validatePlacements, and each test checks either that the move is valid or the exact error
 * message. canPlayAnyPiece is also checked on hands that do and do not fit the board.
 */
package iut.qwirkle.qwirklemobile

import iut.qwirkle.qwirklemobile.data.model.BoardPiece
import iut.qwirkle.qwirklemobile.data.model.HandPiece
import iut.qwirkle.qwirklemobile.data.model.TilePlacement
import iut.qwirkle.qwirklemobile.game.QwirkleValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class QwirkleValidatorTest {
    /**
     * "rouge carre" splits into colour "rouge" and shape "carre". The id is 0 and the hex is
     * empty, since the validator is only checked on colour and shape.
     */
    private fun tile(spec: String) = spec.split(' ').let { HandPiece(0, it[0], it[1], "") }
    private fun board(vararg cells: Pair<String, Pair<Int, Int>>) =
        cells.map { (spec, at) -> tile(spec).let { BoardPiece(at.first, at.second, color = it.color, shape = it.shape, hex = "") } }
    private fun play(board: List<BoardPiece>, vararg cells: Pair<String, Pair<Int, Int>>) =
        QwirkleValidator.validatePlacements(board, cells.map { (spec, at) -> TilePlacement(tile(spec), at.first, at.second) })

    private val redSquare = board("rouge carre" to (0 to 0))

    @Test
    fun theFirstMoveIsAnyUnbrokenLine() {
        // On an empty board, cells (0,0) and (1,0) form an unbroken line, while (0,0) and (2,0)
        // leave a gap.
        assertTrue(play(emptyList(), "rouge carre" to (0 to 0), "rouge cercle" to (1 to 0)).valid)
        assertEquals("Les pièces doivent être posées en ligne continue.",
            play(emptyList(), "rouge carre" to (0 to 0), "rouge cercle" to (2 to 0)).error)
    }

    @Test
    fun aMoveIsOneLineWhoseGapsOnlyTheBoardFills() {
        val board = board("rouge cercle" to (1 to 0))
        // The board tile at (1,0) fills the gap between (0,0) and (2,0). Nothing fills (1,0)-(2,0)
        // up to (3,0), and (1,1) is off the row.
        assertTrue(play(board, "rouge carre" to (0 to 0), "rouge croix" to (2 to 0)).valid)
        assertEquals("Les pièces doivent être en ligne continue.",
            play(board, "rouge carre" to (0 to 0), "rouge croix" to (3 to 0)).error)
        assertEquals("Les pièces doivent être sur la même ligne ou colonne.",
            play(board, "rouge carre" to (0 to 0), "rouge croix" to (1 to 1)).error)
    }

    @Test
    fun aMoveTouchesTheBoardOnFreeCells() {
        // (2,0) is refused because (1,0) is empty, so nothing touches; (0,0) is already taken.
        assertEquals("Au moins une pièce doit toucher une pièce existante.", play(redSquare, "rouge cercle" to (2 to 0)).error)
        assertEquals("Une pièce existe déjà à cette position.", play(redSquare, "rouge cercle" to (0 to 0)).error)
    }

    @Test
    fun linesShareAColourOrAShapeWithoutDuplicates() {
        assertEquals("Chaque tuile doit partager la couleur ou la forme avec ses voisins.",
            play(redSquare, "bleu cercle" to (1 to 0)).error)
        // Each neighbour pair shares something, but rouge carre, rouge cercle and bleu cercle
        // share no single colour or shape along the row.
        assertEquals("Chaque ligne doit partager la même couleur ou la même forme.",
            play(board("rouge carre" to (0 to 0), "rouge cercle" to (1 to 0)), "bleu cercle" to (2 to 0)).error)
        assertEquals("Doublon détecté dans une ligne de même couleur.", play(redSquare, "rouge carre" to (1 to 0)).error)
        // bleu carre at (0,1) shares the shape with rouge carre above it.
        assertTrue(play(redSquare, "bleu carre" to (0 to 1)).valid)
    }

    @Test
    fun canPlayAnyPieceLooksForOneTileThatFits() {
        // One fitting tile is enough, and any tile fits an empty board. An empty hand never fits.
        assertFalse(QwirkleValidator.canPlayAnyPiece(redSquare, listOf(tile("bleu cercle"))).canPlay)
        assertTrue(QwirkleValidator.canPlayAnyPiece(redSquare, listOf(tile("bleu cercle"), tile("vert carre"))).canPlay)
        assertTrue(QwirkleValidator.canPlayAnyPiece(emptyList(), listOf(tile("bleu cercle"))).canPlay)
        assertFalse(QwirkleValidator.canPlayAnyPiece(redSquare, emptyList()).canPlay)
    }
}
