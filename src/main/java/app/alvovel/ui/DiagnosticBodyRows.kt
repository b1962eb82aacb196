/*
 * Renders today's body readings from the diagnostic snapshot given at construction as labeled rows
 * whenever the object is invoked inside a column.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class DiagnosticBodyRows(
    private val snapshot: AlvovelDiagnosticSnapshot,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        DiagnosticRow("Rows", snapshot.bodyRows.toString())
        DiagnosticRow("Latest row", snapshot.bodyLatestDay)
        // A missing reading still gets a row: null today values fall back to "--".
        DiagnosticRow("Today Recovery", snapshot.todayBodyRecovery ?: "--")
        DiagnosticRow("Today Exertion", snapshot.todayBodyEffort ?: "--")
        DiagnosticRow("Today sleep", snapshot.todayBodySleep ?: "--")
        DiagnosticRow("Today Temp", snapshot.todayBodyTemp ?: "--")
        DiagnosticRow("Today SpO2", snapshot.todayBodySpo2 ?: "--")
    }
}
