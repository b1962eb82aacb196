/*
 * Lays out how today's Exertion score was reached from the snapshot held since construction. The
 * final value and winning lane come first, then each source's score, heart-rate evidence and
 * workout counts for Google, Health Connect, Samsung and local workouts. A footnote on when a
 * score counts as valid ends the list.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DiagnosticEffortRows(
    private val snapshot: AlvovelDiagnosticSnapshot,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Absent scores show "--". Workout counts go through toString, so zero prints as 0 rather
        // than being hidden.
        DiagnosticRow("Final Exertion", snapshot.todayBodyEffort ?: "--")
        DiagnosticRow("Winning lane", snapshot.todayEffortSource)
        DiagnosticRow("Primary wearable", snapshot.primarySourceId)
        DiagnosticRow("Max HR", snapshot.effectiveMaxHr)
        DiagnosticRow("Google score", snapshot.todayGoogleEffort ?: "--")
        DiagnosticRow("Google HR", snapshot.googleTodayHrEvidence)
        DiagnosticRow("Google workouts", snapshot.googleTodayWorkouts.toString())
        DiagnosticRow("Health Connect score", snapshot.todayHealthConnectEffort ?: "--")
        DiagnosticRow("Health Connect HR", snapshot.healthConnectTodayHrEvidence)
        DiagnosticRow("Health Connect dose", snapshot.healthConnectTodayEffortEvidence)
        DiagnosticRow("Previous HC HR", snapshot.healthConnectPreviousHrEvidence)
        DiagnosticRow("Day fingerprint", snapshot.healthConnectDayComparison)
        // Adds one row per Health Connect heart-rate origin, numbered from 1. An empty list adds
        // no rows, and three origins yield HC origin 1 to HC origin 3.
        snapshot.healthConnectHrOrigins.forEachIndexed { index, origin ->
            DiagnosticRow("HC origin ${index + 1}", origin)
        }
        DiagnosticRow("Health Connect workouts", snapshot.healthConnectTodayWorkouts.toString())
        DiagnosticRow("Samsung score", snapshot.todaySamsungEffort ?: "--")
        DiagnosticRow("Samsung HR", snapshot.samsungTodayHrEvidence)
        DiagnosticRow("Samsung workouts", snapshot.samsungTodayWorkouts.toString())
        DiagnosticRow("Local workout floor", snapshot.todayLocalWorkoutEffort ?: "--")
        DiagnosticRow("Local workouts", snapshot.localTodayWorkouts.toString())
        // The footnote is emitted after every row, so it always sits last in the column.
        Text(
            "A daily score is valid only when its winning lane contains same-day " +
                "cardiovascular evidence. Sparse spot HR must not be mistaken for " +
                "continuous exposure.",
            color = Palette.textSecondary,
            style = AlvovelType.footnote,
        )
    }
}
