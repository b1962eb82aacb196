/*
 * Callback that writes the chosen DayOfWeek into the long-day state, replacing any earlier choice.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import java.time.DayOfWeek

private class CoachGoalDialogLongDaySelected(
    private val longDayState: MutableState<DayOfWeek>,
) : (DayOfWeek) -> Unit {
    override fun invoke(it: DayOfWeek) {
        longDayState.value = it
    }
}
