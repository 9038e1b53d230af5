/*
 * Tests the 2D game screen through the full app flow on games from game-seed.json. The cases cover
 * dragging hand tiles onto cells, taking them back, cancelling and validating, sorting,
 * exchanging, passing, stealing, the last move, a bot's turn, a Qwirkle, the end of a game and the
 * settings. Hand tiles are found by "hand_" test tags and board cells by "cell_x_y" tags. Moves
 * are checked through the content descriptions these nodes expose.
 */
package iut.qwirkle.qwirklemobile

import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertContentDescriptionEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import iut.qwirkle.qwirklemobile.data.remote.RetrofitClient
import iut.qwirkle.qwirklemobile.data.remote.interceptor.AuthInterceptor
import iut.qwirkle.qwirklemobile.data.remote.interceptor.SharedPrefsTokenManager
import iut.qwirkle.qwirklemobile.data.repository.GameRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test

/** The game screen through MainActivity, on games the seed has already started, alice to play. */
class GameTest : AppTest() {
    override val seed = File("src/test/resources/game-seed.json")

    /**
     * Uses the same token storage as the app, so the search runs as the logged-in alice. It
     * returns the ids of the lobbies whose name matches exactly.
     */
    private fun aliceGames(name: String): List<Long> {
        val tokens = SharedPrefsTokenManager(ApplicationProvider.getApplicationContext<Context>())
        val repo = GameRepository(RetrofitClient.provideGameApi(RetrofitClient.createRetrofit(AuthInterceptor(tokens))))
        return runBlocking { repo.searchLobbies(query = name).getOrThrow() }.content.filter { it.name == name }.map { it.id }
    }

    private fun openGame(name: String) {
        joinStartedGame("alice", name)
        // The game counts as open once at least one hand tile is in the tree.
        compose.waitUntil(10_000) { compose.onAllNodes(inHand).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * For example, cell(0, -1) looks up the tag "cell_0_-1".
     */
    private fun cell(x: Int, y: Int) = compose.onNodeWithTag("cell_${x}_$y")

    private val inHand = SemanticsMatcher("in the hand") {
        // A node belongs to the hand when its test tag starts with "hand_", whatever its index.
        it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("hand_") == true
    }

    /** Drags the hand tile described [tile] ("colour shape") onto the board cell (x, y). */
    private fun drag(tile: String, x: Int, y: Int) {
        compose.waitUntil(10_000) { compose.onAllNodes(inHand and hasContentDescription(tile)).fetchSemanticsNodes().isNotEmpty() }
        val hand = compose.onAllNodes(inHand and hasContentDescription(tile)).onFirst()
        // Touch coordinates are local to the hand node, so the target is the cell's centre minus
        // the hand node's top-left, both taken in root coordinates. A tile with its top-left at
        // (100, 800) dragged to a cell centred at (160, 300) moves to (60, -500).
        val to = cell(x, y).fetchSemanticsNode().boundsInRoot.center - hand.fetchSemanticsNode().boundsInRoot.topLeft
        hand.performTouchInput {
            down(center)
            moveTo(center + Offset(0f, -40f))
            moveTo(to)
            up()
        }
        compose.waitForIdle()
    }

    @Test
    fun tilesDraggedOntoTheBoardAreTakenBackClearedOrPlayedOnValidation() {
        openGame("Coup")
        drag("rouge cercle", 1, 0)
        // A tile that is not yet validated is described as "provisoire", and clicking it sends it
        // back to the hand.
        cell(1, 0).assertContentDescriptionEquals("rouge cercle, provisoire").performClick()
        // With no argument, the assertion expects the cell to have no description, that is, to be
        // empty.
        cell(1, 0).assertContentDescriptionEquals()
        drag("rouge cercle", 1, 0)
        clickText("Annuler")
        cell(1, 0).assertContentDescriptionEquals()
        drag("rouge cercle", 1, 0)
        clickText("Valider")
        waitForText("+2 points !")
        waitForText("Au tour de bob")
        cell(1, 0).assertContentDescriptionEquals("rouge cercle")
    }

    @Test
    fun aPlacementTheRulesRefuseShowsTheErrorAndStaysInTheHand() {
        openGame("Coup")
        drag("bleu etoile", 1, 0)
        waitForText("Chaque tuile doit partager la couleur ou la forme avec ses voisins.")
        // The refused tile is still the second tile of the hand.
        compose.onNodeWithTag("hand_1").assertContentDescriptionEquals("bleu etoile")
    }

    @Test
    fun theSortButtonShowsAndCyclesTheHandOrder() {
        openGame("Coup")
        // Each click moves the sort to the next mode, from none to colour to shape, and the hand's
        // first tile changes with it.
        clickText("Tri : aucun")
        waitForText("Tri : couleur")
        compose.onNodeWithTag("hand_0").assertContentDescriptionEquals("bleu etoile")
        clickText("Tri : couleur")
        waitForText("Tri : forme")
        compose.onNodeWithTag("hand_0").assertContentDescriptionEquals("violet carre")
    }

    @Test
    fun whenNoTileFitsTheChosenTilesAreExchanged() {
        openGame("Bloquee")
        waitForText("Aucune pièce jouable. Échangez vos pièces.")
        clickText("Échanger")
        compose.onNodeWithTag("hand_0").performClick()
        compose.onNodeWithTag("hand_2").performClick()
        // The confirm button shows how many tiles are selected: here hand_0 and hand_2, so 2.
        clickText("Confirmer l'échange (2)")
        waitForText("Pièces échangées")
        waitForText("Au tour de bob")
    }

    @Test
    fun skipPassesTheTurn() {
        openGame("Coup")
        clickText("Passer")
        waitForText("Tour passé")
        waitForText("Au tour de bob")
    }

    @Test
    fun lastMoveMarksItsTilesOnTheBoard() {
        openGame("Coup")
        clickText("Dernier coup")
        cell(0, 0).assertContentDescriptionEquals("rouge carre, dernier coup")
    }

    @Test
    fun aStolenTileIsPlayedAgainInTheSameTurn() {
        openGame("Voleur")
        clickText("Voler")
        // In steal mode, tapping a board cell takes its tile into the hand.
        cell(0, -1).performClick()
        waitForText("Piece volee (1/2).")
        clickText("Voler")
        drag("bleu cercle", 0, 2)
        clickText("Valider")
        waitForText("+3 points !")
        // Waits for the reloaded board to show the tile at 0,2, while the cell it was stolen from
        // stays empty.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasTestTag("cell_0_2") and hasContentDescription("bleu cercle")).fetchSemanticsNodes().isNotEmpty()
        }
        cell(0, -1).assertContentDescriptionEquals()
    }

    @Test
    fun aBotPlaysItsTurnAndTheScreenFollows() {
        openGame("Bot")
        // The bot's move is checked by the turn coming back to alice, by its tile on the board and
        // by its "2 pts" score.
        waitForText("À vous de jouer")
        waitForDescription("rouge cercle")
        waitForText("2 pts")
    }

    @Test
    fun aQwirkleThrowsConfettiWithThePlayersNameUntilDismissed() {
        openGame("Qwirkle")
        drag("rouge trefle", 5, 0)
        clickText("Valider")
        // Clicking the announcement closes it: no "QWIRKLE !" text remains, and alice's 12 points
        // are shown.
        clickText("alice réalise un Qwirkle")
        compose.onAllNodesWithText("QWIRKLE !").assertCountEquals(0)
        waitForText("12 pts")
    }

    @Test
    fun theLastTileEndsTheGameWithTheScoresThenBackToTheLobby() {
        openGame("Fin")
        drag("rouge cercle", 1, 0)
        clickText("Valider")
        waitForText("1. alice : 8 pts")
        waitForText("2. bob : 0 pts")
        clickText("Retour au salon")
        waitForText("Salons")
    }

    @Test
    fun theSettingsSwitchDarkModeAndColourMarksThenQuitAfterConfirmation() {
        openGame("Coup")
        waitForDescription("Paramètres").performClick()
        // The first toggle is asserted on; the second one's effect is checked by the "RO" text
        // that appears.
        compose.onAllNodes(isToggleable())[0].performClick().assertIsOn()
        compose.onAllNodes(isToggleable())[1].performClick()
        waitForText("RO")
        clickText("Quitter la partie")
        clickText("Quitter")
        waitForText("Salons")
        // Once alice has left, the search made as alice no longer returns a lobby named "Coup".
        assertTrue(aliceGames("Coup").isEmpty())
    }
}
