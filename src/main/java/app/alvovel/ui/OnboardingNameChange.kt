/*
 * Copies each edit of the name field into the shared Compose state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class OnboardingNameChange(
    private val name: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        name.value = value
    }
}
