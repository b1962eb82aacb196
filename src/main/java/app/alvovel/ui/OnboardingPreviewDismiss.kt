/*
 * Click handler object that, when invoked, passes the held preview state and false to
 * setShowOnboardingPreview.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class OnboardingPreviewDismiss(
    private val showOnboardingPreview: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        setShowOnboardingPreview(showOnboardingPreview, false)
    }
}
