/*
 * Stores the entered text cut to its first 48 characters, so a 60-character name keeps 48.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class NameLimiter(
    private val nameDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        nameDelegate.value = text.take(48)
    }
}
