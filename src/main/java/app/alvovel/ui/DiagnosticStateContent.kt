/*
 * Shows the current daily model publication and its coherence audit as diagnostic rows. All three
 * values are Compose State, so reading them here makes the section redraw when any of them
 * changes. Failed audit issues and the most recent rejected attempt are listed under their rows in
 * the critical colour.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// Publication state.
internal class DiagnosticStateContent(
    private val publication: State<DailyModelPublication>,
    private val publicationAudit: State<DailyPublicationCoherenceAudit>,
    private val lastRejectedPublicationAudit: State<DailyPublicationCoherenceAudit?>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The phase is shown by its name in lowercase.
        DiagnosticRow("State", publication.value.phase.name.lowercase())
        // A missing day key shows "none". Missing source fields show "unresolved".
        DiagnosticRow("Day", publication.value.dayKey ?: "none")
        DiagnosticRow("Revision", publication.value.revision.toString())
        DiagnosticRow("Renderable", publication.value.isRenderable.toString())
        DiagnosticRow("Coach ready", publication.value.isCoachReady.toString())
        DiagnosticRow("Source", publication.value.primarySourceId ?: "unresolved")
        DiagnosticRow("Source epoch", publication.value.sourceEpochDay ?: "unresolved")
        DiagnosticRow("Audit", if (publicationAudit.value.passed) "passed" else "WITHHELD")
        // The issue lines appear only when the audit failed. A passing audit shows just its row.
        if (!publicationAudit.value.passed) publicationAudit.value.issues.forEach { issue ->
            Text(issue, color = Palette.statusCritical, style = AlvovelType.caption)
        }
        // This block is skipped when no rejection is recorded. Otherwise it shows the attempted
        // day, or "no day", and the revision, so revision 7 reads "r7".
        lastRejectedPublicationAudit.value?.let { rejected ->
            DiagnosticRow("Last rejection", "${rejected.attemptedDay ?: "no day"} · r${rejected.attemptedRevision}")
            rejected.issues.forEach { issue -> Text(issue, color = Palette.statusCritical, style = AlvovelType.caption) }
        }
    }
}
