/*
 * Confirm handler for the transformation delete dialog: it hides the dialog first, then runs the
 * supplied deletion callback.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class ConfirmTransformationDeleteAction(
    private val onDeleteTransformation: () -> Unit,
    private val confirmTransformationDelete: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmTransformationDelete.value = false
        onDeleteTransformation()
    }
}
