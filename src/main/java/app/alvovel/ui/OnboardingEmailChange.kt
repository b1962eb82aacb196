/*
 * Copies each edit of the email field into the shared Compose state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class OnboardingEmailChange(
    private val email: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        email.value = value
    }
}
