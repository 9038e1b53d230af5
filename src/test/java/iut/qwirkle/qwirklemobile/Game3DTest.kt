/*
 * Tests the 3D board through the full app flow: picking a hand tile, tapping a slot to place a
 * cube, taking it back, validating, stealing, and a refused placement. Slots and cubes are found
 * by content description and tapped. Turning and zooming are checked by comparing bitmaps of the
 * board area drawn before and after each gesture.
 */
package iut.qwirkle.qwirklemobile

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipeLeft
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * The 3D board through MainActivity, on games the seed has already started, alice to play. Slots and
 * cubes are reached by the board's semantics nodes ("Emplacement x,y,z", "Cube x,y,z").
 */
class Game3DTest : AppTest() {
    /**
     * This seed holds the games "Cubes", "Angle" and "Voleur" that these tests open.
     */
    override val seed = File("src/test/resources/game3d-seed.json")

    private fun openGame(name: String) {
        joinStartedGame("alice", name)
        // Waiting for this text makes sure the turn is alice's before any tap.
        waitForText("À vous de jouer")
    }

    private fun tap(description: String) {
        waitForDescription(description).performClick()
        compose.waitForIdle()
    }

    @Test
    fun aCubeTappedOntoASlotIsTakenBackThenPlayedWithItsShape() {
        openGame("Cubes")
        // Selects the hand tile, places it in slot 0,0,1, taps the placed cube to take it back,
        // then places it again before validating.
        tap("rouge cercle")
        tap("Emplacement 0,0,1")
        tap("Cube 0,0,1")
        tap("rouge cercle")
        tap("Emplacement 0,0,1")
        clickText("Valider")
        waitForText("+2 points !")
        waitForText("Au tour de bob")
        // After the move, a new slot appears at 0,0,2, next to the played cube.
        waitForDescription("Emplacement 0,0,2")
    }

    @Test
    fun aPlacementTheRulesRefuseShowsTheErrorAndLeavesTheSlotEmpty() {
        openGame("Cubes")
        tap("bleu etoile")
        tap("Emplacement 1,0,0")
        waitForText("Chaque tuile doit partager la couleur ou la forme avec ses voisins.")
        // No cube node exists at the refused slot, so the placement was not kept.
        compose.onAllNodesWithContentDescription("Cube 1,0,0").assertCountEquals(0)
    }

    @Test
    fun oneFingerTurnsTheBoardAndTwoZoomIt() {
        openGame("Cubes")
        val before = screen()
        val board = waitForDescription("Plateau 3D")
        board.performTouchInput { swipeLeft() }
        compose.waitForIdle()
        val turned = screen()
        // sameAs compares pixel by pixel, so a swipe that changes the drawing makes the two
        // bitmaps differ.
        assertFalse(before.sameAs(turned))
        board.performTouchInput {
            // Both fingers start 20 px from the centre and move out to 150 px on opposite sides,
            // which spreads them apart.
            pinch(center - Offset(20f, 0f), center - Offset(150f, 0f), center + Offset(20f, 0f), center + Offset(150f, 0f))
        }
        compose.waitForIdle()
        assertFalse(turned.sameAs(screen()))
    }

    /** The slot on the -x side, hidden by the cubes around it, comes to the front once the board is turned half round. */
    @Test
    fun theBoardTurnedHalfRoundOffersTheSlotBehindTheCubes() {
        openGame("Angle")
        val board = waitForDescription("Plateau 3D")
        // Two left swipes turn the board round far enough for the slot at -1,0,0 to be tappable.
        repeat(2) { board.performTouchInput { swipeLeft() } }
        tap("rouge cercle")
        tap("Emplacement -1,0,0")
        clickText("Valider")
        waitForText("+3 points !")
    }

    @Test
    fun aStolenCubeIsPlayedAgainInTheSameTurn() {
        openGame("Voleur")
        // The first "Voler" enters steal mode and the cube tap steals it. The second "Voler"
        // leaves the mode, so the next tap places the stolen cube.
        clickText("Voler")
        tap("Cube 0,0,1")
        waitForText("Piece volee (1/2).")
        clickText("Voler")
        tap("Emplacement 1,0,0")
        clickText("Valider")
        waitForText("+2 points !")
        waitForDescription("Cube 1,0,0")
        // The stolen cube's old position is offered again as a slot.
        waitForDescription("Emplacement 0,0,1")
    }

    /** The pixels drawn inside the board's bounds. */
    private fun screen(): Bitmap {
        val r = waitForDescription("Plateau 3D").fetchSemanticsNode().boundsInRoot
        // single() fails unless exactly one activity is resumed; the whole window is drawn from
        // its decor view.
        val view = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single().window.decorView
        val all = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // Crops the drawing of the whole window to the board's bounds, truncated to whole pixels.
        return Bitmap.createBitmap(all, r.left.toInt(), r.top.toInt(), r.width.toInt(), r.height.toInt())
    }
}
