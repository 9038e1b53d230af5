/*
 * Base class for the lobby and waiting-room UI tests, adding helpers on top of AppTest. With
 * session, a test can act as another user: each session logs in with its own Retrofit client and
 * an in-memory token store, kept apart from the app's stored session. The click and scroll helpers
 * wait up to 10 s for a matching node before acting. findView walks the resumed activity's view
 * tree to reach Android views such as the QR camera view.
 */
package iut.qwirkle.qwirklemobile.lobby

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import iut.qwirkle.qwirklemobile.AppTest
import iut.qwirkle.qwirklemobile.data.model.LobbySummary
import iut.qwirkle.qwirklemobile.data.remote.RetrofitClient
import iut.qwirkle.qwirklemobile.data.remote.interceptor.AuthInterceptor
import iut.qwirkle.qwirklemobile.data.remote.interceptor.TokenManager
import iut.qwirkle.qwirklemobile.data.repository.AuthRepository
import iut.qwirkle.qwirklemobile.data.repository.GameRepository
import iut.qwirkle.qwirklemobile.data.repository.LobbyRepository
import java.io.File
import kotlinx.coroutines.runBlocking

/**
 * Lobby and waiting-room tests: four users (password "NAME-pass") and 22 open games, newest first.
 * The screen keeps Robolectric's default size: a width qualifier freezes a dialog holding a text field
 * (Robolectric issue 8460).
 */
abstract class LobbyAppTest : AppTest() {
    /**
     * With 22 games, the lobby list spans two pages, as LobbyTest expects.
     */
    override val seed = File("src/test/resources/lobby-seed.json")

    /**
     * A TokenManager held in memory for one user. getUsername always returns the name given here,
     * and saveSession ignores the username passed to it.
     */
    class MemoryTokens(private val user: String) : TokenManager {
        // Null until a login saves a token, and null again after clear.
        private var saved: String? = null
        override fun getToken() = saved
        override fun getUsername() = user
        override fun saveSession(token: String, username: String?) { saved = token }
        override fun clear() { saved = null }
    }

    /** Another user's session, outside the app. */
    class Session(val games: GameRepository, val lobbies: LobbyRepository) {
        /**
         * A search can also return lobbies whose names only contain the text, so this takes the
         * first exact name match. It throws if the search fails or nothing matches.
         */
        fun lobby(name: String): LobbySummary = runBlocking { games.searchLobbies(name).getOrThrow().content.first { it.name == name } }
    }

    /**
     * One Retrofit instance, wrapped in an AuthInterceptor over this user's MemoryTokens, backs
     * the auth, game and lobby APIs. The login and all later calls therefore share that store, and
     * a refused login throws here.
     */
    protected fun session(user: String): Session {
        val tokens = MemoryTokens(user)
        val retrofit = RetrofitClient.createRetrofit(AuthInterceptor(tokens))
        runBlocking { AuthRepository(RetrofitClient.provideAuthApi(retrofit), tokens).login(user, "$user-pass").getOrThrow() }
        return Session(GameRepository(RetrofitClient.provideGameApi(retrofit)), LobbyRepository(RetrofitClient.provideLobbyApi(retrofit)))
    }

    /**
     * Logs in through the app, passes the start screen and waits for the lobby title, Salons.
     */
    protected fun openLobby(user: String) {
        launchLoggedIn(user, "$user-pass")
        clickText("Touchez l'écran pour commencer")
        waitForText("Salons")
    }

    /**
     * Polls for up to 10 s until no node shows the text; with substring set, any node containing
     * the text counts.
     */
    protected fun waitGone(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

    /** Clicks the node with this text that sits beside the given text (in the same card). */
    protected fun clickBeside(text: String, beside: String) = clickOn(hasText(text) and hasAnySibling(hasText(beside)), scroll = true)

    /** Scrolls the screen's list to the node, once the list holds it. */
    protected fun scrollTo(matcher: SemanticsMatcher) = compose.waitUntil(10_000) {
        // performScrollToNode throws while the list does not yet hold a match, so each failure
        // only retries until the 10 s wait runs out. onNode also requires exactly one scrollable
        // node on screen.
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(matcher) }.isSuccess
    }

    protected fun clickOn(matcher: SemanticsMatcher, scroll: Boolean = false) {
        if (scroll) scrollTo(matcher)
        // Waits for at least one match, then clicks the first one, so several matching nodes do
        // not fail the test.
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher).onFirst().performClick()
        // Lets the click's effects settle before the next step inspects the screen.
        compose.waitForIdle()
    }

    protected fun <T : View> findView(type: Class<T>): T? {
        var root: View? = null
        // The activity lookup must run on the UI thread; root is filled in there and read once
        // runOnUiThread returns.
        compose.runOnUiThread {
            // Takes the first resumed activity and throws if none is resumed.
            root = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).first().window.decorView
        }
        // Depth first: checks the view itself, then each child in order, and returns the first
        // instance of type, or null.
        fun find(v: View): T? = if (type.isInstance(v)) type.cast(v)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(root!!)
    }
}
