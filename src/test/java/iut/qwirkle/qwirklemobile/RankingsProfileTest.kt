/*
 * Drives the rankings, profile and avatar screens through the UI against the game server stub
 * seeded from rankings-seed.json. Most tests log in, leave the start screen and open an entry of
 * the quick menu behind the bar's avatar. Visibility is read from Compose semantics nodes, and
 * ranking order is checked by comparing the nodes' positionInRoot.y values. The error test stops
 * the server, restarts it on the same port and logs in again outside the UI before retrying. The
 * avatar test reads the choice back from both the local preferences and the server's settings.
 */
package iut.qwirkle.qwirklemobile

import android.content.Context
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import iut.qwirkle.qwirklemobile.data.remote.RetrofitClient
import iut.qwirkle.qwirklemobile.data.remote.interceptor.AuthInterceptor
import iut.qwirkle.qwirklemobile.data.remote.interceptor.SharedPrefsTokenManager
import iut.qwirkle.qwirklemobile.ui.avatar.AvatarPreferences
import iut.qwirkle.qwirklemobile.data.repository.AuthRepository
import java.io.File
import java.net.URI
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.GameServerStub

/** Issue 7: the rankings, the profile and the avatar, reached from the bottom bar's quick menu. */
class RankingsProfileTest : AppTest() {
    /**
     * Also passed to GameServerStub when rankingsErrorThenRetry restarts the server, so the
     * restarted server holds the same players and scores.
     */
    override val seed = File("src/test/resources/rankings-seed.json")
    /**
     * A getter, so each use fetches the application context when it is read rather than when the
     * test is constructed.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    private fun openFromQuickMenu(entry: String) {
        launchLoggedIn("ann", "ann-pass")
        clickText("Touchez l'écran pour commencer")
        waitForDescription("Avatar").performClick()
        clickText(entry)
    }

    /**
     * Matches the whole text exactly and does not wait, so shown("a") does not match "ann". Call
     * it only after a wait has proved the screen is loaded.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Waits for the text, then returns its top edge in root coordinates; a smaller value is higher
     * on screen, so it ranks higher.
     */
    private fun top(text: String) = waitForText(text).fetchSemanticsNode().positionInRoot.y

    @Test
    fun rankingsPagesModesOrderAndSearch() {
        openFromQuickMenu("Classement")
        // Page 1 shows ann but not gus, so the default order places gus on the second page.
        waitForText("Page 1 / 2")
        assertTrue(shown("ann") && !shown("gus"))
        clickText("Suivant")
        waitForText("Page 2 / 2")
        assertTrue(shown("gus") && !shown("ann"))

        // Cubes, best first: gus 60, ben 50, dan 30, ann 5, then the players without a cube score.
        clickText("Cubes")
        waitForText("Page 1 / 2")
        // cal is absent from page 1 in cube mode because a player without a cube score is listed
        // after those who have one.
        assertTrue(top("gus") < top("ben") && top("ben") < top("ann") && !shown("cal"))
        clickText("Score")
        // Back in Score mode, cal appears above ann on page 1 and gus drops to page 2 again.
        waitForText("cal")
        assertTrue(top("cal") < top("ann") && !shown("gus"))

        type("Rechercher un joueur", "a")
        // Only a few names contain "a", so the results fit on one page; ben and eve, which lack
        // it, disappear.
        waitForText("Page 1 / 1")
        assertTrue(shown("fay") && !shown("ben") && !shown("eve"))
    }

    @Test
    fun rankingsErrorThenRetry() {
        launchLoggedIn("ann", "ann-pass")
        clickText("Touchez l'écran pour commencer")
        waitForText("Salons")
        // Keeping the port lets the restarted stub listen at the same base URL the app already
        // uses.
        val port = URI(server.baseUrl).port
        server.stop()
        waitForDescription("Avatar").performClick()
        clickText("Classement")
        waitForText("Impossible de charger le classement")
        // The stand-in comes back with a fresh state, so the app's stored session is renewed.
        server = GameServerStub(seed, port).start()
        val tokens = SharedPrefsTokenManager(context)
        val auth = RetrofitClient.provideAuthApi(RetrofitClient.createRetrofit(AuthInterceptor(tokens)))
        // Saves the new token in the same SharedPrefsTokenManager the app reads. getOrThrow fails
        // the test here if the restarted server refuses the login, rather than later at the retry.
        runBlocking { AuthRepository(auth, tokens).login("ann", "ann-pass").getOrThrow() }
        clickText("Réessayer")
        waitForText("Page 1 / 2")
    }

    @Test
    fun profileShowsPseudoAndScores() {
        openFromQuickMenu("Profil")
        waitForText("ann")
        waitForText("Qwirkle classique")
        // shown matches whole labels, so "90" and "5" must each be a complete text node, not part
        // of a longer number.
        assertTrue(shown("90") && shown("5"))
        waitForDescription("Avatar 2")
    }

    @Test
    fun avatarChoiceReachesServerProfileAndBar() {
        openFromQuickMenu("Profil")
        waitForDescription("Edit Avatar").performClick()
        waitForDescription("Avatar 5").performClick()
        // The avatar dialog closing marks the end of the choice, before the bar's avatar and the
        // stored values are checked.
        compose.waitUntil(10_000) { !shown("Choisir un avatar") }
        waitForDescription("Avatar 5")
        assertEquals(5, runBlocking { AvatarPreferences(context).currentAvatarId.first() })
        val userApi = RetrofitClient.provideUserApi(
            RetrofitClient.createRetrofit(AuthInterceptor(SharedPrefsTokenManager(context)))
        )
        // A fresh client carrying the app's token reads the settings back from the server, so this
        // checks that the choice was uploaded and not only kept locally.
        assertEquals(5, runBlocking { userApi.getMySettings().body()?.profilePictureId })
    }
}
