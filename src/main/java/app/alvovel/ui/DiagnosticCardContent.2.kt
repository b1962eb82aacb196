/*
 * Renders the body of the Coach V3 diagnostic card as an object that Compose calls like a column
 * content lambda. It reads the snapshot's coach validation and asks CoachValidation for the active
 * evaluation entry and the promotion summary. Each row sets figures from the active entry beside
 * totals across the whole validation history. The card then shows the fields of the most recent
 * decision or a placeholder, up to four replay issues, every promotion gate and a fixed closing
 * notice, in that order.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.alvovel.analytics.CoachValidation

/**
 * Implements the composable function type so an instance can be passed wherever content taking a
 * ColumnScope receiver is expected.
 */
internal class DiagnosticCardContent(
    private val snapshot: AlvovelDiagnosticSnapshot,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(column: ColumnScope) {
        val validation = snapshot.coachValidation
        // Figures read from this entry describe only the active evaluation, while validation's own
        // replay and lists cover all history; the rows below pair the two.
        val entry = CoachValidation.activeEvaluation(validation)
        val replay = entry.replay
        val promotion = CoachValidation.promotion(validation)
        val feedback = snapshot.coachFeedback
        // The last element of the active entry's decisions list; an empty list gives null, which
        // selects the placeholder text instead of the detail rows.
        val latest = entry.decisions.lastOrNull()
        DiagnosticRow(
            "Active replay",
            if (replay.passed) "Verified" else "${replay.errors} errors",
        )
        // Reads validation.replay rather than the active entry's replay, so this row can report
        // retained errors while the active row reads Verified.
        DiagnosticRow(
            "Historical replay",
            if (validation.replay.passed) "Verified" else "${validation.replay.errors} retained errors",
        )
        DiagnosticRow(
            "Decision revisions",
            "${replay.decisions} active · ${validation.decisions.size} history",
        )
        DiagnosticRow(
            "Frozen workout plans",
            "${replay.workoutPlans} active · ${validation.workoutPlans.size} history",
        )
        DiagnosticRow(
            "Workout outcomes",
            "${replay.completeOutcomes}/${replay.workoutOutcomes} active complete",
        )
        DiagnosticRow("Active warnings", replay.warnings.toString())
        DiagnosticRow(
            "Coach V3 feedback",
            "${feedback.count { it.useful }}/${feedback.size} useful",
        )
        // Lowercases the whole mode and then capitalises its first character, so a mode of "MODE"
        // is shown as "Mode".
        DiagnosticRow(
            "Validation mode",
            promotion.mode.lowercase().replaceFirstChar(Char::uppercase),
        )
        DiagnosticRow(
            "Review gate",
            if (promotion.reviewEligible) "Eligible for human review" else "Evidence still forming",
        )
        DiagnosticRow(
            "Authority",
            "On-device plan; cloud continuity does not rescore",
        )
        if (latest == null) {
            Text(
                "No settled Coach V3 decision has been recorded yet. Open Today after the full body model settles.",
                color = Palette.textSecondary,
                style = AlvovelType.footnote,
            )
        } else {
            DiagnosticRow("Latest day", "${latest.day} · revision ${latest.revision}")
            DiagnosticRow("Model", "v${latest.modelVersion} · schema ${latest.schemaVersion}")
            DiagnosticRow("Source lane", latest.sourceId)
            // A null source epoch day is shown as the text "original lane".
            DiagnosticRow("Source epoch", latest.sourceEpochDay ?: "original lane")
            DiagnosticRow(
                "Evidence",
                "${latest.evidenceTier.lowercase()} · ${latest.sameSourceBaselineDays} baseline days",
            )
            // joinToString separates items with ", "; an empty list yields a blank string, which
            // ifBlank replaces with "none".
            DiagnosticRow("Missing core inputs", latest.missingInputs.joinToString().ifBlank { "none" })
            // Shows at most the first 16 characters of each hash; a shorter hash is shown whole.
            DiagnosticRow("Input hash", latest.inputHash.take(16))
            DiagnosticRow("Plan hash", latest.planHash.take(16))
            DiagnosticRow(
                "Runtime audit",
                if (latest.auditPassed) "passed" else latest.auditCodes.joinToString(),
            )
        }
        // Caps the list at the first four issues; errors are labelled Review in the critical
        // colour, and all others Forming.
        replay.issues.take(4).forEach { issue ->
            Text(
                "${if (issue.error) "Review" else "Forming"}: ${issue.detail}",
                color = if (issue.error) Palette.statusCritical else Palette.textSecondary,
                style = AlvovelType.footnote,
            )
        }
        // Unlike issues, gates are not capped; each one is shown with its pass state, name and
        // detail.
        promotion.gates.forEach { gate ->
            Text(
                "${if (gate.passed) "Passed" else "Forming"}: ${gate.name} · ${gate.detail}",
                color = if (gate.passed) Palette.statusPositive else Palette.textSecondary,
                style = AlvovelType.footnote,
            )
        }
        Text(
            "Shadow evidence is descriptive only. Automatic promotion is disabled; it cannot tune scores, widen targets, or open a closed intensity gate.",
            color = Palette.textSecondary,
            style = AlvovelType.footnote,
        )
    }
}
