/*
 * Toggle handler that writes the mask-faces choice to the on-screen state first, then persists it
 * through the store.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class MaskFacesChange(
    private val store: TransformationPhotoStore,
    private val maskFaces: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        maskFaces.value = checked
        store.setMaskFaces(checked)
    }
}
