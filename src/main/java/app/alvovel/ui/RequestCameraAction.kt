/*
 * Opens the scanner directly when the camera grant is already recorded. Otherwise it only launches
 * the CAMERA permission request and leaves the scanner flag untouched.
 */
package app.alvovel.ui

import android.Manifest
import androidx.compose.runtime.MutableState

internal class RequestCameraAction(
    private val cameraPermissionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    private val cameraGrantedDelegate: MutableState<Boolean>,
    private val showScannerDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (cameraGrantedDelegate.value) {
            showScannerDelegate.value = true
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }
}
