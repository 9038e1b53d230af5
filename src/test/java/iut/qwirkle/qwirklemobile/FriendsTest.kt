/*
 * Checks the Friends screen through the app as SocialAppTest sets it up: removing a friend,
 * searching players, sending requests, and accepting or declining received ones. It also runs
 * AmisViewModel directly against recorders that log each call by name, to check which request an
 * id selects.
 */
package iut.qwirkle.qwirklemobile

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import iut.qwirkle.qwirklemobile.data.model.FriendRequestItem
import iut.qwirkle.qwirklemobile.ui.screens.amis.AmisViewModel
import org.junit.Assert.assertEquals
import org.junit.Test

class FriendsTest : SocialAppTest() {
    @Test
    fun friendIsListedThenRemoved() {
        openFromQuickMenu("Amis")
        waitForText("Mes amis (1)")
        buttonBeside("bobby").performClick()
        waitForText("Ami retiré")
        waitForText("Aucun ami pour le moment")
    }

    @Test
    fun searchMarksFriendsAndPendingThenSendsARequest() {
        openFromQuickMenu("Amis")
        waitForText("Mes amis (1)")
        type("Rechercher un joueur", "bo")
        // Lets the search delay pass before the results for "bo" are expected.
        advance(400)
        waitForText("bonnie")
        waitForText("Ami") // bobby
        waitForText("En attente") // boris asked alice
        buttonBeside("bonnie").performClick()
        waitForText("Demande d'ami envoyée")
        // After the request to bonnie, her row also reads "En attente", so the count goes from one
        // to two.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("En attente").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun receivedRequestsAreAcceptedOrDeclined() {
        openFromQuickMenu("Amis")
        clickText("Demandes")
        waitForText("Demandes reçues (2)")
        // The index picks among the buttons beside the name: 0 accepts and 1 declines.
        buttonBeside("boris", 0).performClick() // accept
        waitForText("Demande acceptée")
        waitForText("Demandes reçues (1)")
        buttonBeside("carol", 1).performClick() // decline
        waitForText("Demande refusée")
        waitForText("Aucune demande en attente")
        // Accepting boris raised the friend count from 1 to 2.
        clickText("Mes amis (2)")
        waitForText("boris")
    }

    @Test
    fun requestIsFoundByTheOtherUsersId() {
        val calls = mutableListOf<String>()
        // The request has id 10 and comes from user 20. acceptRequest(20) looks the request up by
        // the other user's id and calls acceptFriendRequest with 10. declineRequest(10) matches no
        // user's id, so it makes no call and sets "Demande introuvable".
        val request = FriendRequestItem(10, 20, "boris", null, null, null, "RECEIVED")
        val vm = AmisViewModel(recorder(calls) { if (it == "getReceivedFriendRequests") listOf(request) else null }, recorder(calls))
        // advance(0) runs the tasks already queued on the main looper, such as the view model's
        // first load.
        advance(0)
        vm.acceptRequest(20)
        vm.declineRequest(10)
        advance(0)
        assertEquals("acceptFriendRequest 10", calls.single { it.startsWith("accept") || it.startsWith("decline") })
        assertEquals("Demande introuvable", vm.uiState.value.error)
    }
}
