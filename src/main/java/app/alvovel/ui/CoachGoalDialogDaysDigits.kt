/*
 * Callback that keeps only digit characters, so "3a" stores "3", before writing the days state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class CoachGoalDialogDaysDigits(
    private val daysState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        daysState.value = it.filter(Char::isDigit)
    }
}
