/*
 * Lays out the source truth block: the day, the primary source and epoch, summary counts, then one
 * DiagnosticMetricRow per metric in list order.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.SourceTruthContent(snapshot: AlvovelDiagnosticSnapshot) {
    DiagnosticRow("Day", snapshot.sourceTruth.day)
    // For example, source "a" with epoch "b" shows "a · b"; when both are null, or the joined text
    // is blank, the row reads "automatic".
    DiagnosticRow(
        "Primary epoch",
        listOfNotNull(snapshot.sourceTruth.primarySourceId, snapshot.sourceTruth.sourceEpochDay)
            .joinToString(" · ")
            .ifBlank { "automatic" },
    )
    DiagnosticRow("Missing", snapshot.sourceTruth.missingCount.toString())
    // Metrics that have candidates but no agreed winner
    DiagnosticRow("Mismatched", snapshot.sourceTruth.metrics.count { it.winnerSourceId == null && it.candidates.isNotEmpty() }.toString())
    DiagnosticRow("Forming", snapshot.sourceTruth.formingCount.toString())
    snapshot.sourceTruth.metrics.forEach { metric ->
        DiagnosticMetricRow(metric = metric)
    }
}
