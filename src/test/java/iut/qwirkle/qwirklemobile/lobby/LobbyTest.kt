/*
 * UI tests of the lobby screen: listing, search and mode filter, paging, creating a game, and
 * joining one from the list, by a typed code or by a scanned QR code. Each test opens the app as
 * one seeded user. Setup done by other users, such as creating a private game, goes through
 * session before the app is opened. The QR test grants the camera permission, finds the
 * QrCameraView's camera and feeds it a generated preview frame.
 */
package iut.qwirkle.qwirklemobile.lobby

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import iut.qwirkle.qwirklemobile.data.remote.dto.CreateGameRequest
import iut.qwirkle.qwirklemobile.ui.screens.qrscanner.QrCameraView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LobbyTest : LobbyAppTest() {
    /**
     * Counts the nodes showing exactly this text right now, without waiting.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun listsSearchesFiltersAndPages() {
        openLobby("alice")
        waitForText("Page 1 / 2")
        waitForText("Partie d'alice")
        // Scrolling to a known card on each page confirms that page's content before paging on.
        scrollTo(hasText("carol · 3D"))
        waitForDescription("Page suivante").performClick()
        waitForText("Page 2 / 2")
        scrollTo(hasText("Salon 1"))
        waitForDescription("Page précédente").performClick()
        waitForText("Partie d'alice")

        type("Rechercher", "soir")
        advance(400)
        waitGone("Partie d'alice")
        assertEquals(1, shown("Cubes du soir"))
        // Only one game matches "soir", so the results fit on a single page.
        waitForText("Page 1 / 1")

        // Clearing the field brings back the full list, so the 3D filter is then tried on its own.
        waitForText("Rechercher").performTextClearance()
        advance(400)
        waitForText("Partie d'alice")
        // Tapping 3D hides alice's game, so that game is not a 3D one, and shows Cube en 3D.
        clickText("3D")
        waitGone("Partie d'alice")
        waitForText("Cube en 3D")
    }

    @Test
    fun createsAGameAndOpensItsWaitingRoom() {
        openLobby("alice")
        clickText("Créer")
        waitForText("Partie de alice")
        // Matches only nodes inside the dialog, so options such as 2 or Privée cannot hit nodes
        // with the same text on the lobby behind it. It scrolls the dialog to each option before
        // clicking.
        fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performScrollTo().performClick()
        inDialog("Voleur")
        inDialog("2")
        inDialog("Privée")
        inDialog("Classée")
        clickText("Créer la partie")
        waitForText("Partie de alice")
        // The waiting room shows the chosen options joined by a dot, and one of the two seats
        // taken by the creator.
        waitForText("Voleur · Privée · Classée")
        waitForText("1/2 joueurs")
        waitForText("IL FAUT 2 JOUEURS")
    }

    @Test
    fun joinsFromTheList() {
        openLobby("carol")
        // After carol joins, the game reads 3/3, so alice's game already held two players.
        clickBeside("Rejoindre", "Partie d'alice")
        waitForText("3/3 joueurs")
        waitForText("carol")
        waitForText("JE SUIS PRÊT")
    }

    /** A private game is never listed: it is joined by the code its waiting room shows. */
    @Test
    fun joinsAPrivateGameByTypedCodeAfterAnInvalidOne() {
        val request = CreateGameRequest("Entre amis", "CLASSIC", 2, isPrivate = true, isRanked = false)
        // getOrThrow returns the new game's code, the same value the waiting room later shows as
        // Code.
        val code = runBlocking { session("dave").games.createGame(request).getOrThrow() }
        openLobby("carol")
        // abc is not a valid code, so an invalid-QR message must appear first.
        type("Entrer un code", "abc")
        waitForDescription("Rejoindre").performClick()
        waitForText("QR invalide", substring = true)
        // Advancing 5 s lets the error message time out, and waitGone confirms it has gone before
        // the real code is typed.
        advance(5000)
        waitGone("QR invalide", substring = true)
        waitForText("Entrer un code").performTextClearance()
        type("Entrer un code", "$code")
        waitForDescription("Rejoindre").performClick()
        waitForText("Entre amis")
        waitForText("Code : $code")
        // Two of two: dave, who created the game, and carol.
        waitForText("2/2 joueurs")
    }

    @Test
    fun joinsByScanningTheQrCodeAfterOneWithNoGameId() {
        val game = session("dave").lobby("Salle des bots")
        // Granted on the Robolectric application before the app opens, so the scanner can use the
        // camera.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        openLobby("carol")
        fun scan(text: String) {
            waitForDescription("Scanner un QR code").performClick()
            waitForText("Placez le QR code de la partie dans le cadre")
            // The camera opened by the QrCameraView; both !! fail the test if the view or its
            // camera is missing.
            val camera = findView(QrCameraView::class.java)!!.camera!!
            val size = camera.parameters.previewSize
            // An NV21 frame: the luminance of the code, then neutral chroma.
            val w = size.width
            val h = size.height
            val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h)
            // NV21 layout: the first w*h bytes are luminance, 0 where the QR matrix is set at
            // column i % w, row i / w, and -1 (255 unsigned) elsewhere. The remaining w*h/2 bytes
            // are the chroma plane.
            val frame = ByteArray(w * h * 3 / 2) { i -> if (i >= w * h) -128 else if (code[i % w, i / w]) 0 else -1 }
            compose.runOnUiThread { shadowOf(camera).invokePreviewCallback(frame) }
        }
        // Bonjour holds no game id, so the first scan must be rejected before a real code is
        // tried.
        scan("Bonjour")
        waitForText("QR invalide : impossible de trouver un identifiant de partie")
        // The second scan carries the lobby's qrCode as a URL query parameter; carol then joins,
        // making two of four players.
        scan("https://qwirkle.example/join?qrCode=${game.qrCode}")
        waitForText("Salle des bots")
        waitForText("2/4 joueurs")
    }
}
