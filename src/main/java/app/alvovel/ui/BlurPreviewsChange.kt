/*
 * Toggle handler that writes the blur-previews choice to the on-screen state first, then persists
 * it through the store.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class BlurPreviewsChange(
    private val store: TransformationPhotoStore,
    private val blurPreviews: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        blurPreviews.value = checked
        store.setBlurPreviews(checked)
    }
}
