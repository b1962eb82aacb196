/*
 * Sets whether onboarding creates an account or signs in, and clears any account error so it
 * doesn't outlive the mode switch.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class OnboardingCreateAccountChange(
    private val createAccount: MutableState<Boolean>,
    private val accountError: MutableState<String?>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        createAccount.value = value
        accountError.value = null
    }
}
