package iut.qwirkle.qwirklemobile

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import java.io.File
import java.lang.reflect.Proxy
import retrofit2.Response

/** Alice (seed-social.json) reaches the friends or invitations screen through the bottom bar's quick menu. */
abstract class SocialAppTest : AppTest() {
    override val seed: File? = File("src/test/resources/seed-social.json")

    protected fun openFromQuickMenu(entry: String) {
        launchLoggedIn("alice", "alice-pass")
        clickText("Touchez l'écran pour commencer")
        waitForDescription("Avatar").performClick()
        clickText(entry)
    }

    /** The [index]-th button on the card that shows [text]. */
    protected fun buttonBeside(text: String, index: Int = 0) =
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText(text)))[index]

    /** An API whose calls are logged as "name args" into [calls] and answer [answer] (an empty list by default). */
    protected inline fun <reified T> recorder(calls: MutableList<String>, crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls += (listOf(method.name) + args.orEmpty().dropLast(1)).joinToString(" ")
            Response.success(answer(method.name) ?: emptyList<Any>())
        } as T
}
