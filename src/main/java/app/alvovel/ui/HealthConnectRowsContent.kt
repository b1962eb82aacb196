/*
 * Lays out the Health Connect block of the diagnostics screen as label and value rows taken
 * directly from one AlvovelDiagnosticSnapshot, turning counts into text.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.HealthConnectRowsContent(snapshot: AlvovelDiagnosticSnapshot) {
    DiagnosticRow("Rows", snapshot.healthConnectRows.toString())
    DiagnosticRow("Latest row", snapshot.healthConnectLatestDay)
    DiagnosticRow("Sleep sessions", snapshot.healthConnectSleepSessions.toString())
    DiagnosticRow("Latest sleep", snapshot.healthConnectLatestSleepDay)
    // Only the today-values are nullable here, and each missing one reads as "--"; the latest-day
    // fields are shown as given.
    DiagnosticRow("Today sleep", snapshot.todayHealthConnectSleep ?: "--")
    DiagnosticRow("Latest Temp", snapshot.healthConnectLatestTempDay)
    DiagnosticRow("Latest SpO2", snapshot.healthConnectLatestSpo2Day)
    DiagnosticRow("Today Temp", snapshot.todayHealthConnectTemp ?: "--")
    DiagnosticRow("Today SpO2", snapshot.todayHealthConnectSpo2 ?: "--")
}
