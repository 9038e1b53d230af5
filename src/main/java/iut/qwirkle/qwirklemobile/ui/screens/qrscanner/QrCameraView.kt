@file:Suppress("DEPRECATION") // android.hardware.Camera: the preview callback hands over each frame's bytes.

package iut.qwirkle.qwirklemobile.ui.screens.qrscanner

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Reads a QR code from a camera preview frame (NV21/YUV: the luminance plane comes first).
 * Returns null when the frame holds no readable code.
 */
fun decodeQr(yuv: ByteArray, width: Int, height: Int): String? = try {
    val source = PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false)
    QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
} catch (e: ReaderException) {
    null
}

/**
 * Camera preview that decodes every preview frame until one holds a QR code, whose text goes once
 * to onScanned. The camera is open while the view is attached to a window.
 */
class QrCameraView(context: Context, private val onScanned: (String) -> Unit) :
    SurfaceView(context), SurfaceHolder.Callback, Camera.PreviewCallback {

    /** The open camera; null when the device has none or it is busy. */
    var camera: Camera? = null
        private set
    private var scanned = false

    init {
        holder.addCallback(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        camera = runCatching { Camera.open() }.getOrNull()?.apply {
            setDisplayOrientation(90)
            setPreviewCallback(this@QrCameraView)
        }
    }

    override fun onDetachedFromWindow() {
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        super.onDetachedFromWindow()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.runCatching {
            setPreviewDisplay(holder)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        if (scanned) return
        val size = camera.parameters.previewSize
        decodeQr(data, size.width, size.height)?.let {
            scanned = true
            onScanned(it)
        }
    }
}
