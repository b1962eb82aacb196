/*
 * Renders the shadow rollout section as summary rows from the snapshot's rollout, followed by an
 * explanatory footnote. It then shows either a no-disagreement note or a toggle that expands
 * per-row comparison reviews. The copy and save buttons hand the caller's message state, pending
 * report state and document launcher to action objects. Any copy message held in state appears
 * beneath the buttons.
 */
package app.alvovel.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate

@Composable
internal fun ColumnScope.ShadowRolloutCardContent(
    snapshot: AlvovelDiagnosticSnapshot,
    showShadowReviewRows: MutableState<Boolean>,
    context: Context,
    shadowCopyMessage: MutableState<String?>,
    saveShadowReport: ManagedActivityResultLauncher<String, Uri?>,
    shadowReportToSave: MutableState<String?>,
) {
    val rollout = snapshot.shadowRollout
    // The stage enum name is turned into sentence case, so a name like READY_FOR_REVIEW would show
    // as "Ready for review".
    DiagnosticRow("Stage", rollout.stage.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() })
    // Null parts are dropped before joining, and a blank result falls back to "unproven".
    DiagnosticRow("Source lane", listOfNotNull(rollout.sourceId, rollout.sourceEpochDay).joinToString(" · ").ifBlank { "unproven" })
    DiagnosticRow("Stored comparisons", rollout.storedComparisons.toString())
    // The denominator 21 matches the twenty-one clean days named in the footnote, so 14 eligible
    // days shows as "14/21".
    DiagnosticRow("Eligible days", "${rollout.comparisons}/21")
    DiagnosticRow("Clean days", rollout.cleanComparisons.toString())
    DiagnosticRow("Excluded rows", rollout.excludedComparisons.toString())
    DiagnosticRow("Exact matches", rollout.matches.toString())
    DiagnosticRow("Decision changes", rollout.decisionChanges.toString())
    DiagnosticRow("Rollback required", rollout.rollbackRequired.toString())
    DiagnosticRow("Latest settled day", rollout.latestDay ?: "none")
    DiagnosticRow("Rollback token", rollout.rollbackToken)
    DiagnosticRow("Report hash", rollout.reportHash.take(16))
    Text(
        text = "Only the latest complete comparison from each civil day in the current wearable epoch counts. Twenty-one clean days " +
            "permit human review only; Alvovel never promotes automatically.",
        color = Palette.textSecondary,
        style = AlvovelType.footnote,
    )
    if (snapshot.shadowReviewRows.isEmpty()) {
        Text(
            text = "No material V4 disagreement is stored. Exact matches remain counted above and in the exported report.",
            color = Palette.statusPositive,
            style = AlvovelType.footnote,
        )
    } else {
        Button(onClick = ShadowReviewToggleAction(showShadowReviewRows)) {
            // ShadowReviewToggleLabel returns a composable lambda, which is invoked with the
            // Button's RowScope receiver.
            ShadowReviewToggleLabel(snapshot, showShadowReviewRows)(this)
        }
        if (showShadowReviewRows.value) {
            snapshot.shadowReviewRows.forEach { row ->
                // A row is verified only when it belongs to the current source lane, is complete and has a parseable day.
                val verifiedDay = row.sourceId == rollout.sourceId &&
                    row.sourceEpochDay == rollout.sourceEpochDay &&
                    row.evidenceReadiness.name == "COMPLETE" &&
                    runCatching { LocalDate.parse(row.day) }.isSuccess
                // Unverified rows are still rendered; the flag only tells ShadowComparisonReview
                // how to present each one.
                ShadowComparisonReview(row, verifiedDay)
            }
        }
    }
    Button(onClick = ShadowReportCopyAction(context, snapshot, shadowCopyMessage)) {
        Text("Copy review report")
    }
    Button(onClick = ShadowReportSaveAction(snapshot, saveShadowReport, shadowReportToSave)) {
        Text("Save review report")
    }
    // The message appears only after an action stores one, and a null value hides it.
    shadowCopyMessage.value?.let {
        Text(it, color = Palette.statusPositive, style = AlvovelType.footnote)
    }
}
