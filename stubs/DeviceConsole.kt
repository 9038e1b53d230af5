// Stand-in for the Android device: launches MainActivity under Robolectric against the game server's
// stand-in and reads one command a line from standard input, as a person would use the phone.
package stubs

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import iut.qwirkle.qwirklemobile.MainActivity
import iut.qwirkle.qwirklemobile.ui.screens.qrscanner.QrCameraView
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceConsole {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Test
    fun run() {
        val server = GameServerStub(System.getProperty("seed")?.takeIf { it.isNotBlank() }?.let(::File)).start()
        System.setProperty("qwirkle.baseUrl", server.baseUrl)
        // The person using the device has allowed the camera.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        settle(500)
        println("ready: server ${server.baseUrl}")
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            val command = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            if (command == "quit") break
            runCatching { execute(command, rest) }.onFailure { println("error: ${it.message?.lineSequence()?.first()}") }
        }
        scenario.close()
        server.stop()
    }

    private fun execute(command: String, rest: String) {
        when (command) {
            "click" -> { node(rest).performClick(); settle(300); println("ok") }
            "type" -> {
                val (field, value) = rest.split('=', limit = 2).map { it.trim() }
                node(field).performTextInput(value); settle(300); println("ok")
            }
            "drag" -> {
                val (tile, x, y) = rest.split(' ').map { it.toInt() }
                val hand = compose.onNodeWithTag("hand_$tile")
                val to = compose.onNodeWithTag("cell_${x}_$y").fetchSemanticsNode().boundsInRoot.center -
                    hand.fetchSemanticsNode().boundsInRoot.topLeft
                hand.performTouchInput { down(center); moveTo(center + Offset(0f, -40f)); moveTo(to); up() }
                settle(300); println("ok")
            }
            "tap" -> {
                val (x, y) = rest.split(' ')
                compose.onNodeWithTag("cell_${x}_$y").performClick(); settle(300); println("ok")
            }
            "hand" -> { compose.onNodeWithTag("hand_${rest.trim()}").performClick(); settle(300); println("ok") }
            "qr" -> { showQr(rest); settle(500); println("ok") }
            "wait" -> { settle(rest.toLong()); println("ok") }
            "show" -> show()
            "shot" -> shot(File(rest.ifBlank { "screen.png" }))
            else -> println("error: unknown command $command (click, type, drag, tap, hand, qr, wait, show, shot, quit)")
        }
    }

    /**
     * The node whose text (else content description) is [label], waiting for it up to 5 s; a
     * label ending in " #N" takes the N-th such node.
     */
    private fun node(label: String): SemanticsNodeInteraction {
        val name = label.substringBeforeLast(" #")
        val index = label.substringAfterLast(" #", "").toIntOrNull()?.minus(1) ?: 0
        val found = { compose.onAllNodes(hasText(name)).fetchSemanticsNodes().size > index }
        compose.waitUntil(5_000) { found() || compose.onAllNodes(hasContentDescription(name)).fetchSemanticsNodes().size > index }
        return compose.onAllNodes(if (found()) hasText(name) else hasContentDescription(name))[index]
    }

    /** Runs Robolectric's clock on, so that network replies, delays and polling go through. */
    private fun settle(millis: Long) {
        var left = millis
        do {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
            compose.waitForIdle()
            left -= 100
        } while (left > 0)
    }

    private fun show() {
        val lines = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            val texts = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.let { "[$it]" }) +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "($it)" }
            if (texts.isNotEmpty()) lines += texts.joinToString(" ")
            node.children.forEach(::walk)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        lines.forEach(::println)
        println("--")
    }

    /** Holds a QR code of [text] before the open camera: one preview frame (NV21) of it. */
    private fun showQr(text: String) {
        scenario.onActivity { activity ->
            fun find(view: View): QrCameraView? = view as? QrCameraView
                ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
            val camera = find(activity.window.decorView)?.camera ?: error("no camera is open")
            val size = camera.parameters.previewSize
            val (w, h) = size.width to size.height
            val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h)
            val frame = ByteArray(w * h * 3 / 2) { i -> if (i >= w * h) -128 else if (code[i % w, i / w]) 0 else -1 }
            shadowOf(camera).invokePreviewCallback(frame)
        }
    }

    private fun shot(file: File) {
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.absoluteFile.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("saved ${file.absolutePath}")
    }
}
