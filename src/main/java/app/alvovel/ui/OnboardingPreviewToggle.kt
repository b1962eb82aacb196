/*
 * Click handler that only ever sets the given preview flag to true.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class OnboardingPreviewToggle(
    private val showOnboardingPreview: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showOnboardingPreview.value = true
    }
}
