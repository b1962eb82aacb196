/*
 * Callback that keeps only digit characters, so "1h20" stores "120", before writing the weekly
 * state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class CoachGoalDialogWeeklyDigits(
    private val weeklyState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        weeklyState.value = it.filter(Char::isDigit)
    }
}
