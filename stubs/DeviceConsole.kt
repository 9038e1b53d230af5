// Stand-in for the Android device: launches MainActivity under Robolectric against the game server's
// stand-in and reads one command a line from standard input, as a person would use the phone.
package stubs

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams
import android.view.WindowManagerGlobal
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
import androidx.compose.ui.test.performTextReplacement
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
        // Windows (dialogs) take their own size and gravity, as on a phone, not the whole screen.
        System.setProperty("robolectric.windowManager.useRequestedSize", "true")
        // The person using the device has allowed the camera.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        // Compose's clock runs only as commands let time pass, so animations and messages last as on a phone.
        compose.mainClock.autoAdvance = false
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
                node(field).performTextReplacement(value); settle(300); println("ok")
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
            "touch" -> { val (x, y) = numbers(rest); gesture(listOf(Offset(x, y)), listOf(Offset(x, y))); println("ok") }
            "swipe" -> {
                val (x1, y1, x2, y2) = numbers(rest)
                gesture(listOf(Offset(x1, y1)), listOf(Offset(x2, y2))); println("ok")
            }
            "pinch" -> {
                val (x, y, factor) = numbers(rest)
                val (at, apart) = Offset(x, y) to Offset(50f, 0f)
                gesture(listOf(at - apart, at + apart), listOf(at - apart * factor, at + apart * factor)); println("ok")
            }
            "hand" -> { compose.onNodeWithTag("hand_${rest.trim()}").performClick(); settle(300); println("ok") }
            "qr" -> { showQr(rest); settle(500); println("ok") }
            "wait" -> { settle(rest.toLong()); println("ok") }
            "show" -> show()
            "shot" -> shot(File(rest.ifBlank { "screen.png" }))
            else -> println("error: unknown command $command (click, type, drag, tap, touch, swipe, pinch, hand, qr, wait, show, shot, quit)")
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
        compose.waitUntil(5_000) {
            compose.mainClock.advanceTimeByFrame()
            found() || compose.onAllNodes(hasContentDescription(name)).fetchSemanticsNodes().size > index
        }
        return compose.onAllNodes(if (found()) hasText(name) else hasContentDescription(name))[index]
    }

    private fun numbers(text: String) = text.trim().split(Regex("\\s+")).map { it.toFloat() }

    /** The windows on screen (the activity's first, then dialogs and popups), as the window manager holds them. */
    private fun windows() = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    /**
     * Fingers put down at [from] (screen pixels), moved in steps to [to], then lifted, as touch events
     * to the top window there (or the top modal one, e.g. a dialog).
     */
    private fun gesture(from: List<Offset>, to: List<Offset>) {
        val window = windows().last { view ->
            val at = IntArray(2).also(view::getLocationOnScreen)
            val modal = (view.layoutParams as? LayoutParams)?.flags?.and(LayoutParams.FLAG_NOT_TOUCH_MODAL or LayoutParams.FLAG_NOT_FOCUSABLE) == 0
            modal || Rect(at[0], at[1], at[0] + view.width, at[1] + view.height).contains(from[0].x.toInt(), from[0].y.toInt())
        }
        val at = IntArray(2).also(window::getLocationOnScreen)
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, points: List<Offset>) {
            val fingers = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].x; y = points[it].y; pressure = 1f } }
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points.size, fingers, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0)
            event.offsetLocation(-at[0].toFloat(), -at[1].toFloat())
            window.dispatchTouchEvent(event)
            event.recycle()
            compose.waitForIdle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        send(MotionEvent.ACTION_DOWN, from.take(1))
        if (from.size > 1) send(MotionEvent.ACTION_POINTER_DOWN or second, from)
        // A move is sent as ten evenly spaced events, each followed by 16 ms of looper time. A
        // phone's touchscreen instead reports a move as a stream of samples at its own rate.
        if (from != to) for (step in 1..10) send(MotionEvent.ACTION_MOVE, from.zip(to) { a, b -> a + (b - a) * (step / 10f) })
        if (to.size > 1) send(MotionEvent.ACTION_POINTER_UP or second, to)
        send(MotionEvent.ACTION_UP, to.take(1))
        settle(300)
    }

    /** Runs Robolectric's clock and Compose's on, so that network replies, delays, polling and animations go through. */
    private fun settle(millis: Long) {
        var left = millis
        do {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
            compose.mainClock.advanceTimeBy(minOf(left, 100))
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
            // One preview frame is delivered per qr command, whereas a real camera keeps
            // delivering frames while its preview runs.
            shadowOf(camera).invokePreviewCallback(frame)
        }
    }

    /** The screen: the activity's window, then each dialog or popup where it shows, dimming what is behind if it does so. */
    private fun shot(file: File) {
        scenario.onActivity { activity ->
            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            windows().forEach { view ->
                val params = view.layoutParams as? LayoutParams
                if (params != null && params.flags and LayoutParams.FLAG_DIM_BEHIND != 0) {
                    canvas.drawARGB((params.dimAmount * 255).toInt(), 0, 0, 0)
                }
                val at = IntArray(2).also(view::getLocationOnScreen)
                canvas.save()
                canvas.translate(at[0].toFloat(), at[1].toFloat())
                view.draw(canvas)
                canvas.restore()
            }
            file.absoluteFile.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("saved ${file.absolutePath}")
    }
}
