/*
 * Lays out the Samsung block of the diagnostics screen from one AlvovelDiagnosticSnapshot,
 * starting with the authorization state and then counts, latest days and today-values.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.SamsungRowsContent(snapshot: AlvovelDiagnosticSnapshot) {
    DiagnosticRow("Authorization", snapshot.samsungConnectionState)
    DiagnosticRow("Rows", snapshot.samsungRows.toString())
    DiagnosticRow("Latest row", snapshot.samsungLatestDay)
    DiagnosticRow("Sleep sessions", snapshot.samsungSleepSessions.toString())
    DiagnosticRow("Latest sleep", snapshot.samsungLatestSleepDay)
    DiagnosticRow("Workouts", snapshot.samsungWorkouts.toString())
    DiagnosticRow("Latest workout", snapshot.samsungLatestWorkoutDay)
    // Counts go through toString and so never show "--"; only the nullable today-values below fall
    // back to it.
    DiagnosticRow("Today HR samples", snapshot.samsungTodayHrSamples.toString())
    DiagnosticRow("Today Exertion", snapshot.todaySamsungEffort ?: "--")
    DiagnosticRow("Today sleep", snapshot.todaySamsungSleep ?: "--")
    DiagnosticRow("Today Temp", snapshot.todaySamsungTemp ?: "--")
    DiagnosticRow("Today SpO2", snapshot.todaySamsungSpo2 ?: "--")
}
