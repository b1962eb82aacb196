/*
 * Shows whether the surfaces kept one publication revision during a refresh. It reads the
 * summary's run id, the surfaces and revisions it observed, and its replacement revision. From the
 * summary's flags it derives a gate verdict. It then lists the newest ledger observations. A
 * button clears both the stored ledger and the shared observation list.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Surface proof.
internal class SurfaceQaContent(
    private val surfaceQa: PublicationSurfaceQaSummary,
    private val publicationSurfaceObservations: MutableState<List<PublicationSurfaceObservation>>,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        DiagnosticRow("Run", surfaceQa.runId?.toString() ?: "not captured")
        // An empty set shows "none". Otherwise the names are joined with ", ", for example "today,
        // coach".
        DiagnosticRow(
            "Coverage",
            if (surfaceQa.observedDuringRefresh.isEmpty()) "none"
            else surfaceQa.observedDuringRefresh.joinToString(transform = SurfaceNameLabel)
        )
        // takeIf turns an empty list into null so the fallback applies. The revisions [3, 4] show
        // as "r3, r4".
        DiagnosticRow(
            "Retained revision",
            surfaceQa.revisionsDuringRefresh.takeIf { it.isNotEmpty() }?.joinToString(transform = RevisionNumberLabel)
                ?: "not observed"
        )
        DiagnosticRow("Replacement", surfaceQa.replacementRevision?.let { "r$it" } ?: "not observed")
        // The branches are checked in order, so passed always wins. A failure is labelled mixed
        // only when coverage was complete but retention was not coherent. Incomplete coverage
        // always reads "INCOMPLETE".
        DiagnosticRow("Gate", when {
            surfaceQa.passed -> "PASSED"
            surfaceQa.completeCoverage && !surfaceQa.coherentRetention -> "MIXED REVISION - FAILED"
            else -> "INCOMPLETE"
        })
        // Only the last 12 observations are shown, in list order. Entries still syncing are drawn
        // in cyan.
        publicationSurfaceObservations.value.takeLast(12).forEach { observation ->
            val label = "#${observation.runId} ${observation.surface.name.lowercase()} · r${observation.revision} · " +
                "${observation.phase.name.lowercase()} · ${if (observation.sourceSyncing) "syncing" else "settled"}"
            Text(label, color = if (observation.sourceSyncing) Palette.metricCyan else Palette.textSecondary, style = AlvovelType.caption)
        }
        // Clicking clears both the stored ledger and the shared list, so the observation rows
        // above disappear.
        Button(onClick = ClearSurfaceLedgerAction(context, publicationSurfaceObservations)) { Text("Clear surface ledger") }
    }
}
