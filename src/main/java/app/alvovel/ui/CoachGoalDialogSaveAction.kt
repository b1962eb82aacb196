/*
 * Validates the goal dialog's text fields and passes an AthleteGoalConfig to onSave only when
 * every check passes. CoachGoalDialogSaveAction reads all fields from MutableState holders, writes
 * the first failing check's message, or null, into errorState, and then calls onSave only if that
 * state is null. saveGoal wraps plain values in fresh states, runs the action once and hands the
 * resulting error to onError.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.alvovel.analytics.AthleteGoalConfig
import app.alvovel.analytics.GoalEventType
import java.time.DayOfWeek
import java.time.LocalDate

private class CoachGoalDialogSaveAction(
    private val onSave: (AthleteGoalConfig) -> Unit,
    private val dateState: MutableState<String>,
    private val weeklyState: MutableState<String>,
    private val longestState: MutableState<String>,
    private val daysState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val typeState: MutableState<GoalEventType>,
    private val longDayState: MutableState<DayOfWeek>,
) : () -> Unit {
    override fun invoke() {
            // Text that LocalDate.parse rejects becomes null instead of throwing, so it falls into
            // the date message below.
            val date = runCatching { LocalDate.parse(dateState.value) }.getOrNull()
            val weeklyMinutes = weeklyState.value.toIntOrNull()
            val longestSessionMinutes = longestState.value.toIntOrNull()
            val availableDays = daysState.value.toIntOrNull()
            // Only the first failing check is reported, so a bad date hides a bad weekly value.
            // Ranges are inclusive: 30 and 2000 weekly minutes both pass, while 29 fails.
            errorState.value = when {
                date == null || date.isBefore(LocalDate.now()) -> "Choose today or a future date in YYYY-MM-DD format."
                weeklyMinutes == null || weeklyMinutes !in 30..2000 -> "Weekly training must be between 30 and 2,000 minutes."
                longestSessionMinutes == null || longestSessionMinutes !in 10..600 -> "Longest session must be between 10 and 600 minutes."
                availableDays == null || availableDays !in 2..7 -> "Choose between 2 and 7 available days."
                else -> null
            }
            if (errorState.value == null) {
                // The non-null assertions hold because a null error means every value passed its
                // null check above.
                onSave(
                    AthleteGoalConfig(
                        eventType = typeState.value,
                        eventDate = date!!.toString(),
                        currentWeeklyMinutes = weeklyMinutes!!,
                        longestRecentSessionMinutes = longestSessionMinutes!!,
                        availableDaysPerWeek = availableDays!!,
                        longSessionDay = longDayState.value,
                        updatedAtEpochSec = System.currentTimeMillis() / 1000,
                    ),
                )
            }
    }
}

/** Runs [CoachGoalDialogSaveAction] over the dialog's field values and reports its error (null when saved). */
internal fun saveGoal(
    onSave: (AthleteGoalConfig) -> Unit,
    date: String,
    weekly: String,
    longest: String,
    days: String,
    longDay: DayOfWeek,
    type: GoalEventType,
    onError: (String?) -> Unit,
) {
    // A throwaway state collects the error, which can be read right after the synchronous call.
    val error = mutableStateOf<String?>(null)
    CoachGoalDialogSaveAction(onSave, mutableStateOf(date), mutableStateOf(weekly), mutableStateOf(longest), mutableStateOf(days), error, mutableStateOf(type), mutableStateOf(longDay))()
    onError(error.value)
}
