/*
 * Base class for the Robolectric UI tests, which run against a GameServerStub loaded from a seed
 * file. Before each test it starts the server and publishes its baseUrl in the "qwirkle.baseUrl"
 * system property. A test then calls launch() or launchLoggedIn(), and the helpers poll the
 * Compose tree for texts and content descriptions. After each test the activity closes before the
 * server stops. Subclasses choose other game data by overriding seed.
 */
package iut.qwirkle.qwirklemobile

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import iut.qwirkle.qwirklemobile.data.remote.RetrofitClient
import iut.qwirkle.qwirklemobile.data.remote.interceptor.AuthInterceptor
import iut.qwirkle.qwirklemobile.data.remote.interceptor.SharedPrefsTokenManager
import iut.qwirkle.qwirklemobile.data.repository.AuthRepository
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.GameServerStub

/**
 * Starts the game server's stand-in (with the example seed), points the app at it and launches
 * MainActivity as a user would, then drives the screens through the compose test rule.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    /**
     * An empty rule starts no activity itself: it works on whatever composition the scenario from
     * launch() puts on screen.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    protected lateinit var server: GameServerStub
    /**
     * Stays null when a test never calls launch(), and the safe call in stopServer then skips the
     * close.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    protected open val seed: File? = File("stubs/seed-example.json")

    @Before
    fun startServer() {
        server = GameServerStub(seed).start()
        // Set in @Before, before any launch, so each test's activity is started after the URL of
        // that test's server is known.
        System.setProperty("qwirkle.baseUrl", server.baseUrl)
    }

    @After
    fun stopServer() {
        // The activity is closed before the server stops, so the screen is torn down while its
        // server still answers.
        scenario?.close()
        server.stop()
    }

    protected fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Stores a session as a previous start would have left it, then launches the app logged in. */
    protected fun launchLoggedIn(username: String, password: String) {
        val tokenManager = SharedPrefsTokenManager(ApplicationProvider.getApplicationContext<Context>())
        val api = RetrofitClient.provideAuthApi(RetrofitClient.createRetrofit(AuthInterceptor(tokenManager)))
        // login is a suspend call, so it runs under runBlocking; getOrThrow turns a failed login
        // into an exception, so the test fails before the app is launched.
        runBlocking { AuthRepository(api, tokenManager).login(username, password).getOrThrow() }
        launch()
    }

    /** Home, the Lobby (searched by name), the game's waiting room, whose polling sees it started. */
    protected fun joinStartedGame(user: String, name: String) {
        // Passwords follow the "<user>-pass" pattern, so "alice" logs in with "alice-pass".
        launchLoggedIn(user, "$user-pass")
        clickText("Touchez l'écran pour commencer")
        type("Rechercher", name)
        // 500 ms of clock lets the search field's delay pass before the results are looked for.
        advance(500)
        // Matches only the "Rejoindre" button that sits beside the game's name. The wait requires
        // exactly one match, because onNode fails when several nodes match.
        val join = hasText("Rejoindre") and hasAnySibling(hasText(name))
        compose.waitUntil(10_000) { compose.onAllNodes(join).fetchSemanticsNodes().size == 1 }
        compose.onNode(join).performClick()
        // The "QUITTER" text marks the waiting room; the 3 s that follow let its polling notice
        // that the game has started.
        waitForText("QUITTER")
        advance(3000)
    }

    /** Lets Robolectric's clock run on, so that delays (debounce, polling) elapse. */
    protected fun advance(millis: Long) {
        // idleFor moves the paused main-looper clock forward and runs every task due in that
        // window; waitForIdle then lets Compose recompose.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        compose.waitForIdle()
    }

    /**
     * Polls until at least one node shows the text, and throws once the timeout runs out. It
     * returns the first match, so texts that appear more than once do not fail the lookup. With
     * substring = true, part of the text is enough.
     */
    protected fun waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000): SemanticsNodeInteraction {
        compose.waitUntil(timeout) {
            compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
        }
        return compose.onAllNodesWithText(text, substring).onFirst()
    }

    protected fun waitForDescription(description: String, timeout: Long = 10_000): SemanticsNodeInteraction {
        compose.waitUntil(timeout) {
            compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
        }
        return compose.onAllNodesWithContentDescription(description).onFirst()
    }

    protected fun clickText(text: String, substring: Boolean = false) {
        waitForText(text, substring).performClick()
        // Waits after the click so the screen's reaction is composed before the next step looks
        // for anything.
        compose.waitForIdle()
    }

    protected fun type(label: String, value: String) {
        // The label finds the field by its visible text (for example the "Rechercher"
        // placeholder), and the value is typed into that node.
        waitForText(label).performTextInput(value)
    }
}
