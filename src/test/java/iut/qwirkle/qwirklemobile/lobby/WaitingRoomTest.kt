/*
 * UI tests of the waiting room: readiness, a start by the host or one seen through polling,
 * leaving, bot management, kicking and host transfer. openRoom enters a room with the Rejoindre
 * button beside the game's name and waits for QUITTER as the sign that the room is showing.
 * Effects the screen cannot prove, such as server status or the host's name, are checked through a
 * separate session's API calls.
 */
package iut.qwirkle.qwirklemobile.lobby

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class WaitingRoomTest : LobbyAppTest() {
    private fun openRoom(user: String, game: String) {
        openLobby(user)
        clickBeside("Rejoindre", game)
        waitForText("QUITTER")
    }

    /** bob is seated and ready in alice's game; the host starts it while bob waits, and polling sees it. */
    @Test
    fun readyThenPollingSeesTheHostsStart() {
        openRoom("bob", "Partie d'alice")
        // bob starts ready, so PAS PRÊT is clicked first to unready, then JE SUIS PRÊT to ready
        // again.
        clickText("PAS PRÊT")
        waitForText("JE SUIS PRÊT")
        clickText("JE SUIS PRÊT")
        waitForText("PAS PRÊT")
        val alice = session("alice")
        // The start comes from alice's own session, not from the app, so only the room's polling
        // can reveal it.
        runBlocking { alice.lobbies.startGame(alice.lobby("Partie d'alice").id).getOrThrow() }
        // Three seconds on the test clock give the room's polling time to run.
        advance(3000)
        waitGone("QUITTER")
        // Neither the room nor the lobby is left on screen, so the app has moved past both.
        assertEquals(0, compose.onAllNodesWithText("Salons").fetchSemanticsNodes().size)
    }

    @Test
    fun hostStartsTheGame() {
        openRoom("alice", "Partie d'alice")
        clickText("LANCER", substring = true)
        waitGone("QUITTER")
        assertEquals(0, compose.onAllNodesWithText("Salons").fetchSemanticsNodes().size)
        val alice = session("alice")
        // The status is read from the server through a second session, not from the screen.
        assertEquals(1, runBlocking { alice.lobbies.getSimpleInfo(alice.lobby("Partie d'alice").id).getOrThrow().status })
    }

    @Test
    fun leavingReturnsToTheLobby() {
        openRoom("carol", "Partie d'alice")
        clickText("QUITTER")
        waitForText("Salons")
        waitGone("QUITTER")
    }

    /** dave is alone in a game for 4: filling adds 3 bots; one is removed, then a hard one added. */
    @Test
    fun hostFillsAddsAndRemovesBots() {
        openRoom("dave", "Salle des bots")
        // dave alone in a game for four leaves three free seats, all filled with bots; the count
        // is checked on screen and on the server.
        clickText("Remplir tout")
        waitForText("4/4 joueurs")
        val dave = session("dave")
        val id = dave.lobby("Salle des bots").id
        assertEquals(3, runBlocking { dave.lobbies.getLobbyState(id).getOrThrow() }.players.count { it.isBot })
        // The actions menu of one of the added easy bots is reached by its content description.
        clickOn(hasContentDescription("Actions pour Bot 2 (easy)"), scroll = true)
        clickText("Retirer le bot")
        waitForText("3/4 joueurs")
        clickText("Difficile")
        clickText("+ Ajouter un bot")
        waitForText("4/4 joueurs")
        scrollTo(hasContentDescription("Bot difficile"))
    }

    @Test
    fun hostKicksAndTransfersHost() {
        val carol = session("carol")
        // carol joins through the API first, so she is seated and can receive the host role.
        runBlocking { carol.lobbies.joinGame(carol.lobby("Partie d'alice").id).getOrThrow() }
        openRoom("alice", "Partie d'alice")
        clickOn(hasContentDescription("Actions pour bob"), scroll = true)
        clickText("Exclure")
        waitGone("bob")
        clickOn(hasContentDescription("Actions pour carol"), scroll = true)
        clickText("Transférer l'hôte")
        waitGone("EN ATTENTE", substring = true)
        assertEquals("carol", carol.lobby("Partie d'alice").hostUsername)
        // Back in the Lobby, the list is reloaded: bob is out and alice has left.
        clickText("QUITTER")
        // Three players minus bob, who was kicked, and alice, who left, leaves 1/3.
        waitForText("1/3 joueurs")
    }
}
