/*
 * Shows or hides the shadow review rows by inverting the shared boolean state on each call.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class ShadowReviewToggleAction(
    private val showShadowReviewRows: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showShadowReviewRows.value = !showShadowReviewRows.value
    }
}
