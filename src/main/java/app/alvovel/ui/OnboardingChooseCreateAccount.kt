/*
 * Switches onboarding to the create-account path and marks that an entry choice has been made.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class OnboardingChooseCreateAccount(
    private val createAccount: MutableState<Boolean>,
    private val entryChosen: MutableState<Boolean>,
    private val accountError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        createAccount.value = true
        entryChosen.value = true
        // Clears any earlier account error.
        accountError.value = null
    }
}
