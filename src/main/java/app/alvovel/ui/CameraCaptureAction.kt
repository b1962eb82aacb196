/*
 * Starts a camera capture into a file chosen by the store, remembering that file and its Uri
 * before the launch.
 */
package app.alvovel.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import java.io.File

internal class CameraCaptureAction(
    private val store: TransformationPhotoStore,
    private val camera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val pendingCamera: MutableState<Pair<File, Uri>?>
) : () -> Unit {
    override fun invoke() {
        val pair = store.cameraTarget()
        // Stored before launching, so the pending target is already recorded when the launcher
        // delivers its result.
        pendingCamera.value = pair
        camera.launch(pair.second)
    }
}
