/*
 * Replaces the held draft text with each string it receives.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class DraftSetter(
    private val draft: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        draft.value = it
    }
}
