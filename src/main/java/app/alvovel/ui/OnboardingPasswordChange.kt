/*
 * Copies each edit of the password field into the shared Compose state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class OnboardingPasswordChange(
    private val password: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        password.value = value
    }
}
