/*
 * Turns shape names into tinted images drawn from SVG assets on a Compose canvas. A name is
 * normalized and mapped to one of six asset names. Each asset is rasterized once at a fixed square
 * size and kept in two thread-safe caches: one for the platform Bitmap, one for its ImageBitmap
 * wrapper. rememberShapeSvgRenderer keeps one renderer per Context across recompositions.
 * drawSvgShape asks that renderer for the image, then draws it centered on a point, optionally
 * rotated and scaled around that point.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.caverock.androidsvg.SVG
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToInt

/**
 * Side, in pixels, of each rasterized SVG; drawSvgShape stretches this square to the requested
 * width and height.
 */
private const val SHAPE_SVG_RENDER_SIZE = 512

class ShapeSvgRenderer(context: Context) {

    private val appContext = context.applicationContext
    /**
     * Both caches are keyed by the canonical name, so "Circle" and "cercle" share one entry.
     */
    private val bitmapCache = ConcurrentHashMap<String, Bitmap>()
    private val imageCache = ConcurrentHashMap<String, ImageBitmap>()

    fun bitmapFor(shape: String): Bitmap? {
        val canonical = canonicalShapeName(shape) ?: return null
        bitmapCache[canonical]?.let { return it }
        // Un échec de chargement n'est pas mis en cache : ConcurrentHashMap refuse les valeurs null.
        val bitmap = loadShapeBitmap(canonical) ?: return null
        // If another thread stored a bitmap first, putIfAbsent returns it and the freshly loaded
        // one is dropped, so all callers get the same instance.
        return bitmapCache.putIfAbsent(canonical, bitmap) ?: bitmap
    }

    fun imageFor(shape: String): ImageBitmap? {
        val canonical = canonicalShapeName(shape) ?: return null
        imageCache[canonical]?.let { return it }
        // Reuses a bitmap already loaded through bitmapFor, or loads it and stores it in
        // bitmapCache as well.
        val bitmap = bitmapCache[canonical]
            ?: loadShapeBitmap(canonical)?.let { bitmapCache.putIfAbsent(canonical, it) ?: it }
            ?: return null
        val image = bitmap.asImageBitmap()
        return imageCache.putIfAbsent(canonical, image) ?: image
    }

    private fun loadShapeBitmap(canonical: String): Bitmap? =
        try {
            // Looks up the asset through the canonical name, so only the six mapped names can
            // reach this path.
            appContext.assets.open("img/shape/$canonical.svg").use { input ->
                val svg = SVG.getFromInputStream(input)
                svg.setDocumentWidth(SHAPE_SVG_RENDER_SIZE.toFloat())
                svg.setDocumentHeight(SHAPE_SVG_RENDER_SIZE.toFloat())
                val bitmap = Bitmap.createBitmap(
                    SHAPE_SVG_RENDER_SIZE,
                    SHAPE_SVG_RENDER_SIZE,
                    Bitmap.Config.ARGB_8888
                )
                svg.renderToCanvas(Canvas(bitmap))
                bitmap
            }
        } catch (e: Exception) {
            null
        }

    /**
     * Example: "Étoile " decomposes É into E plus a combining accent, which is stripped, then
     * becomes "etoile" after lowercasing and removing the space.
     */
    private fun canonicalShapeName(rawShape: String): String? {
        // Normalisation: on supprime accents/casse/espaces pour accepter
        // "cercle", "Cercle", "circle", etc.
        val normalized = Normalizer.normalize(rawShape, Normalizer.Form.NFD)
            .replace("\\p{Mn}+".toRegex(), "")
            .lowercase(Locale.ROOT)
            .replace("[^a-z]".toRegex(), "")

        // Mapping explicite vers les noms de fichiers reels dans assets/img/shape.
        return when (normalized) {
            "cercle", "circle" -> "cercle"
            "croix", "cross", "plus" -> "croix"
            "carre", "square" -> "carre"
            "losange", "diamond" -> "losange"
            "etoile", "star" -> "etoile"
            "trefle", "clover", "club" -> "trefle"
            else -> null
        }
    }
}

@Composable
fun rememberShapeSvgRenderer(): ShapeSvgRenderer {
    val context = LocalContext.current
    // A new renderer, with empty caches, is built only when the Context changes.
    return remember(context) { ShapeSvgRenderer(context) }
}

fun DrawScope.drawSvgShape(
    renderer: ShapeSvgRenderer,
    shape: String,
    tint: Color,
    center: Offset,
    width: Float,
    height: Float,
    rotationDegrees: Float = 0f,
    scaleX: Float = 1f,
    scaleY: Float = 1f,
    alpha: Float = 1f
) {
    val image = renderer.imageFor(shape) ?: return
    // Clamping to 1 keeps the rounded destination size at least one pixel.
    val safeWidth = width.coerceAtLeast(1f)
    val safeHeight = height.coerceAtLeast(1f)
    // Example: center (100, 50), width 40, height 20 gives a top-left corner of (80, 40).
    val drawTopLeft = Offset(
        x = center.x - (safeWidth / 2f),
        y = center.y - (safeHeight / 2f)
    )

    val drawBlock: DrawScope.() -> Unit = {
        drawImage(
            image = image,
            srcOffset = IntOffset.Zero,
            srcSize = IntSize(image.width, image.height),
            dstOffset = IntOffset(drawTopLeft.x.roundToInt(), drawTopLeft.y.roundToInt()),
            dstSize = IntSize(safeWidth.roundToInt(), safeHeight.roundToInt()),
            alpha = alpha,
            colorFilter = ColorFilter.tint(tint, BlendMode.SrcIn),
            filterQuality = FilterQuality.High
        )
    }

    // With no rotation or scaling, the image is drawn directly and the save/restore below is
    // skipped.
    val hasTransform =
        rotationDegrees != 0f || scaleX != 1f || scaleY != 1f
    if (!hasTransform) {
        drawBlock()
        return
    }

    // The canvas state and the size are restored in finally, so the transform stays local to this
    // shape even if drawing throws.
    val oldSize = drawContext.size
    drawContext.canvas.save()
    try {
        drawContext.transform.apply {
            // Moving the origin to the center, transforming, then moving it back makes rotation
            // and scaling pivot on the center; with scaleX 2 and center x 100, x 90 maps to 80.
            translate(center.x, center.y)
            rotate(rotationDegrees)
            scale(scaleX, scaleY)
            translate(-center.x, -center.y)
        }
        drawBlock()
    } finally {
        drawContext.canvas.restore()
        drawContext.size = oldSize
    }
}
