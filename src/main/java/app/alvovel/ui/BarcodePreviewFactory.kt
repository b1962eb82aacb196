/*
 * Builds the camera preview view and, once the camera provider is ready, binds a preview and a
 * barcode-analysis use case to the back camera under the given lifecycle owner. The provider and
 * the bound camera are written into the two MutableState holders so dispose and torch code can
 * reach them later. The scanner and the shared AtomicBoolean are passed to analyzeNutritionBarcode
 * for every frame on cameraExecutor.
 */
package app.alvovel.ui

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.zxing.MultiFormatReader
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

internal class BarcodePreviewFactory(
    private val lifecycleOwner: LifecycleOwner,
    private val cameraProviderDelegate: MutableState<ProcessCameraProvider?>,
    private val cameraExecutor: ExecutorService,
    private val scanner: MultiFormatReader,
    private val detected: AtomicBoolean,
    private val onDetected: (String) -> Unit,
    private val boundCameraDelegate: MutableState<Camera?>
) : (android.content.Context) -> PreviewView {
    override fun invoke(viewContext: android.content.Context): PreviewView {
        val previewView = PreviewView(viewContext).apply {
            scaleType = PreviewView.ScaleType.FILL_CENTER
        }
        // The provider arrives as a future, so all binding happens in the listener, after this
        // method has already returned the view.
        val providerFuture = ProcessCameraProvider.getInstance(viewContext)
        providerFuture.addListener(
            {
                // get() does not block here because the listener only runs after the future
                // completes.
                val cameraProvider = providerFuture.get()
                cameraProviderDelegate.value = cameraProvider
                val preview = Preview.Builder().build().apply {
                    setSurfaceProvider(previewView.surfaceProvider)
                }
                // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is still busy.
                val imageAnalysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                // Analysis runs on cameraExecutor, off the main thread, and BarcodeValueDispatcher
                // posts any decoded value back to the main thread.
                imageAnalysis.setAnalyzer(
                    cameraExecutor,
                    ImageAnalysis.Analyzer { imageProxy ->
                        analyzeNutritionBarcode(
                            imageProxy = imageProxy,
                            scanner = scanner,
                            detected = detected,
                            onDetected = BarcodeValueDispatcher(viewContext, onDetected)
                        )
                    }
                )
                // Clears earlier bindings so that a repeated invocation does not stack use cases
                // on the camera.
                cameraProvider.unbindAll()
                // Until this runs, the stored camera stays null and ToggleTorchAction can only
                // flip its flag.
                boundCameraDelegate.value = cameraProvider.bindToLifecycle(
                    lifecycleOwner,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                    imageAnalysis
                )
            },
            ContextCompat.getMainExecutor(viewContext)
        )
        return previewView
    }
}
