/*
 * Stores the onboarding acceptance toggle's new value straight into the shared Compose state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class OnboardingAcceptedChange(
    private val accepted: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        accepted.value = value
    }
}
