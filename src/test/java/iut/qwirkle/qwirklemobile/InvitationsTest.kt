/*
 * Tests the invitations screen through the app as SocialAppTest sets it up: listing notifications,
 * joining a game from an invitation, marking one or all as read, and deleting. It also runs
 * InvitationsViewModel directly against recorders, to check that invalid ids and an invitation
 * without a game make no server call.
 */
package iut.qwirkle.qwirklemobile

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import iut.qwirkle.qwirklemobile.data.model.NotificationItem
import iut.qwirkle.qwirklemobile.data.repository.LobbyRepository
import iut.qwirkle.qwirklemobile.data.repository.NotificationsRepository
import iut.qwirkle.qwirklemobile.ui.screens.invitations.InvitationsViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** A tall screen, so that every notification of the seed is laid out at once. */
@Config(qualifiers = "h900dp")
class InvitationsTest : SocialAppTest() {
    /**
     * Waits until no node shows the text, and fails after 10 s.
     */
    private fun gone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun invitationsAreListedAndOneIsJoined() {
        openFromQuickMenu("Invitations")
        waitForText("Bienvenue sur Qwirkle")
        waitForText("Lue")
        waitForText("bobby vous invite", substring = true)
        clickText("Rejoindre")
        // Joining leaves the invitations screen; the waiting room that follows is named after the
        // inviting player.
        gone("Mes Invitations")
        waitForText("Partie de bobby") // that game's waiting room, with alice seated
        waitForText("alice")
    }

    @Test
    fun notificationsAreMarkedReadAndDeleted() {
        openFromQuickMenu("Invitations")
        waitForText("Bienvenue sur Qwirkle")
        val unread = { compose.onAllNodesWithContentDescription("Marquer comme lue") }
        // One button per unread notification, so the count drops by one after the single mark and
        // to zero after marking all.
        unread().assertCountEquals(3) // the invitation and both friend requests
        unread()[0].performClick()
        waitForText("Invitation marquee comme lue")
        unread().assertCountEquals(2)
        waitForDescription("Tout marquer comme lu").performClick()
        waitForText("Toutes les invitations sont marquees comme lues")
        unread().assertCountEquals(0)
        buttonBeside("Bienvenue sur Qwirkle").performClick()
        waitForText("Invitation supprimee")
        gone("Bienvenue sur Qwirkle")
        // The confirmation message is also expected to disappear by itself.
        gone("Invitation supprimee") // the message clears
    }

    @Test
    fun refusesAnInvitationWithoutGameAndIdsAtOrBelowZero() {
        val calls = mutableListOf<String>()
        val vm = InvitationsViewModel(NotificationsRepository(recorder(calls)), LobbyRepository(recorder(calls)))
        // The invitation has no game to join, and ids 0 and -1 are refused, so the only recorded
        // call is the first notification load.
        vm.joinInvitation(NotificationItem(id = 4, type = "GAME_INVITATION"))
        vm.markAsRead(0)
        vm.deleteNotification(-1)
        advance(0)
        assertEquals(listOf("getNotifications"), calls)
        assertEquals("Invitation invalide: partie introuvable", vm.uiState.value.error)
    }
}
