package app.alvovel.ui

import androidx.camera.core.ImageProxy
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Decodes one camera frame from its luminance plane. Only the first barcode found is handed on;
 * the frame is always closed so the analyzer receives the next one.
 */
internal fun analyzeNutritionBarcode(
    imageProxy: ImageProxy,
    scanner: MultiFormatReader,
    detected: AtomicBoolean,
    onDetected: (String) -> Unit,
) {
    try {
        if (detected.get()) return
        val plane = imageProxy.planes[0]
        val buffer = plane.buffer
        val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
        val source = PlanarYUVLuminanceSource(bytes, plane.rowStride, imageProxy.height, 0, 0, imageProxy.width, imageProxy.height, false)
        val text = try {
            scanner.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (_: ReaderException) {
            null
        } finally {
            scanner.reset()
        }
        if (!text.isNullOrBlank() && detected.compareAndSet(false, true)) onDetected(text)
    } finally {
        imageProxy.close()
    }
}
