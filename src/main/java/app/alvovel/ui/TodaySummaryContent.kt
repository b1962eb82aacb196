/*
 * Shows the snapshot's today value, the source picked for sleep, temperature and SpO2, and its
 * explanation text, each as one DiagnosticRow.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.TodaySummaryContent(snapshot: AlvovelDiagnosticSnapshot) {
    DiagnosticRow("Today", snapshot.today)
    DiagnosticRow("Sleep source", snapshot.todaySleepSource)
    DiagnosticRow("Temp source", snapshot.todayTempSource)
    DiagnosticRow("SpO2 source", snapshot.todaySpo2Source)
    DiagnosticRow("Meaning", snapshot.todayExplanation)
}
