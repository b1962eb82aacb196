/*
 * Maps each DayOfWeek to the text its displayName() call returns.
 */
package app.alvovel.ui

import java.time.DayOfWeek

internal object CoachGoalDialogLongDayName : (DayOfWeek) -> String {
    override fun invoke(it: DayOfWeek) = it.displayName()
}
