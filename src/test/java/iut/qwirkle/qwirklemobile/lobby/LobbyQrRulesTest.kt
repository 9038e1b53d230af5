package iut.qwirkle.qwirklemobile.lobby

import android.os.Looper
import iut.qwirkle.qwirklemobile.ui.screens.lobby.LobbyViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** extractGameIdFromQr's patterns and the lobby QR code mapping, through joinGameFromQrContent. */
class LobbyQrRulesTest : LobbyAppTest() {
    @Test
    fun qrContentResolvesToTheGame() {
        val dave = session("dave")
        val game = dave.lobby("Salle des bots")
        val vm = LobbyViewModel(dave.games, dave.lobbies, MemoryTokens("dave"))
        fun until(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        }
        until { vm.uiState.value.lobbies.isNotEmpty() }
        val id = game.id
        val qr = game.qrCode
        // gameId= wins over /games/; qrCode values map to their lobby; a bare number may be either.
        for (content in listOf("https://q.example/games/999?gameId=$id", "app://join?QR_CODE=$qr", "/games/$id", "Partie #$id", " $qr ", "$id")) {
            vm.joinGameFromQrContent(content)
            until { vm.uiState.value.navigateToGame != null || vm.uiState.value.error != null }
            assertEquals(content, id, vm.uiState.value.navigateToGame)
            vm.onNavigatedToGame()
        }
        // A number that is no lobby's code is taken as a game id.
        vm.joinGameFromQrContent("999999999")
        until { vm.uiState.value.error != null }
        assertEquals("Partie 999999999 introuvable", vm.uiState.value.error)
    }
}
