/*
 * Disposal result that unbinds every camera use case if a provider was ever stored, then shuts
 * down the analysis executor so it takes no new frames.
 */
package app.alvovel.ui

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import java.util.concurrent.ExecutorService

class BarcodeScannerDispose(
    private val cameraExecutor: ExecutorService,
    private val cameraProviderDelegate: MutableState<ProcessCameraProvider?>
) : DisposableEffectResult {
    override fun dispose() {
        cameraProviderDelegate.value?.unbindAll()
        cameraExecutor.shutdown()
    }
}
