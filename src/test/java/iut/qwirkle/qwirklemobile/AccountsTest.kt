/*
 * Drives the app's UI through `AppTest`'s helpers to test login, registration, a kept session,
 * settings and logout. Each flow starts by tapping the home screen, and screens are found by their
 * French labels. Results are checked through the `SharedPrefsTokenManager` token and username. The
 * dark-mode test draws the window into a bitmap and compares the background's luminance before and
 * after toggling, and again after logout.
 */
package iut.qwirkle.qwirklemobile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import iut.qwirkle.qwirklemobile.data.remote.interceptor.SharedPrefsTokenManager
import iut.qwirkle.qwirklemobile.ui.avatar.AvatarPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 3: login, register, a kept session, settings and logout, through MainActivity. */
class AccountsTest : AppTest() {
    /**
     * Both are getters, so each access builds a fresh token manager and reads whatever is stored
     * at assert time.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val tokens get() = SharedPrefsTokenManager(context)

    private fun tapHome() = clickText("Touchez l'écran pour commencer")

    /**
     * Waits up to 10 seconds until no node shows the text; `waitUntil` throws if the time runs
     * out.
     */
    private fun gone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun openLogin() {
        launch()
        tapHome()
        waitForText("Connexion")
    }

    /**
     * Passwords follow the "<user>-pass" pattern used throughout these tests.
     */
    private fun openSettings(user: String) {
        launchLoggedIn(user, "$user-pass")
        tapHome()
        waitForDescription("Paramètres").performClick()
        waitForText("Mode sombre")
    }

    /** Draws the window and reads the screen's background at its left edge, halfway down. */
    private fun backgroundLuminance(): Float {
        // `single()` requires exactly one resumed activity.
        val view = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The pixel is sampled 2 px from the left edge at half height. Luminance runs from 0 to 1,
        // and the tests split light from dark at 0.5.
        return Color(bitmap.getPixel(2, bitmap.height / 2)).luminance()
    }

    @Test
    fun loginWithEmailKeepsTheSessionAndOpensLobby() {
        openLogin()
        // An email is accepted in the combined field. The saved username is the account's name,
        // "alice", not the email typed.
        type("Pseudo ou e-mail", "alice@example.org")
        type("Mot de passe", "alice-pass")
        clickText("Se connecter")
        // The test waits for the login screen to disappear before looking for the lobby, so
        // "Salons" cannot match a leftover screen.
        gone("Connexion")
        waitForText("Salons")
        assertNotNull(tokens.getToken())
        assertEquals("alice", tokens.getUsername())
    }

    @Test
    fun emptyFieldOrWrongPasswordStaysOnLogin() {
        openLogin()
        // Clicking with every field empty triggers the blank-field message without any request
        // being sent.
        clickText("Se connecter")
        waitForText("Veuillez remplir tous les champs")
        type("Pseudo ou e-mail", "alice")
        type("Mot de passe", "wrong")
        clickText("Se connecter")
        // After a wrong password the login screen stays and no token is saved.
        waitForText("Identifiants invalides")
        waitForText("Connexion")
        assertNull(tokens.getToken())
    }

    @Test
    fun registerShowsRefusalThenLogsIn() {
        openLogin()
        clickText("Créer un compte")
        type("E-mail", "dave@example.org")
        // "alice" is already taken, so the first attempt is refused and the form keeps its values.
        type("Pseudo", "alice")
        type("Mot de passe", "dave-pass")
        clickText("S'inscrire")
        waitForText("Ce nom d'utilisateur est déjà pris")
        // The username field is found by its current text and edited in place, so the email and
        // password typed earlier are reused.
        waitForText("alice").performTextReplacement("dave")
        clickText("S'inscrire")
        waitForText("Salons")
        assertEquals("dave", tokens.getUsername())
    }

    @Test
    fun keptTokenStartsLoggedInWithTheAvatarFromSettings() {
        launchLoggedIn("bob", "bob-pass")
        // The avatar preference reaches 7 from bob's settings before any tap, showing that a kept
        // token triggers loading at start-up.
        compose.waitUntil(10_000) { runBlocking { AvatarPreferences(context).currentAvatarId.first() } == 7 }
        tapHome()
        waitForText("Salons")
    }

    @Test
    fun logoutClearsTheTokenAndReturnsHome() {
        openSettings("alice")
        // Logout returns to the home screen, and the next tap leads to the login screen rather
        // than the lobby.
        clickText("Se déconnecter")
        tapHome()
        waitForText("Connexion")
        assertNull(tokens.getToken())
    }

    @Test
    fun darkModeSwitchRethemesTheApp() {
        openSettings("alice")
        // The app starts in the light theme.
        assertTrue(backgroundLuminance() > 0.5f)
        // The first toggleable node is the dark-mode switch, since that row is drawn first.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.waitForIdle()
        assertTrue(backgroundLuminance() < 0.5f)
        // The test goes to the lobby and back, which shows the theme holds across screens.
        waitForDescription("Jeu").performClick()
        waitForText("Salons")
        // Home draws no background of its own: it shows the theme's.
        waitForDescription("Paramètres").performClick()
        clickText("Se déconnecter")
        waitForText("Touchez l'écran pour commencer")
        // After logout the home screen is still dark, so the theme flag outlives the session.
        assertTrue(backgroundLuminance() < 0.5f)
    }
}
