/*
 * Sets the transformation delete confirmation flag to true, which turns the dialog state on.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class ShowTransformationDeleteConfirmAction(
    private val confirmTransformationDelete: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmTransformationDelete.value = true
    }
}
