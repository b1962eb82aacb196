/*
 * Flips the stored torch flag, then asks the bound camera to match it. Before a camera is bound,
 * only the flag changes.
 */
package app.alvovel.ui

import androidx.camera.core.Camera
import androidx.compose.runtime.MutableState

internal class ToggleTorchAction(
    private val torchEnabledDelegate: MutableState<Boolean>,
    private val boundCameraDelegate: MutableState<Camera?>
) : () -> Unit {
    override fun invoke() {
        torchEnabledDelegate.value = !torchEnabledDelegate.value
        boundCameraDelegate.value?.cameraControl?.enableTorch(torchEnabledDelegate.value)
    }
}
