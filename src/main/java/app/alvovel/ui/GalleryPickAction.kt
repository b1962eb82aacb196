/*
 * Wraps an activity-result launcher as a no-argument callback that starts picking an image.
 */
package app.alvovel.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class GalleryPickAction(
    private val gallery: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    override fun invoke() {
        // The pattern accepts any image subtype.
        gallery.launch("image/*")
    }
}
