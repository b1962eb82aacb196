/*
 * Callback that keeps only digit characters, so "9x0" stores "90", before writing the
 * longest-session state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class CoachGoalDialogLongestDigits(
    private val longestState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        longestState.value = it.filter(Char::isDigit)
    }
}
