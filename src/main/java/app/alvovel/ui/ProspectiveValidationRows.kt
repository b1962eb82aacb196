/*
 * Renders forward-validation progress and workout outcome checks from the snapshot held since
 * construction, followed by a footnote. Energy and reaction metrics come from the prospective
 * validation record, and workout counts come from the workout validation record.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ProspectiveValidationRows(
    private val snapshot: AlvovelDiagnosticSnapshot,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val validation = snapshot.prospectiveValidation
        DiagnosticRow("Status", validationStateLabel(validation))
        DiagnosticRow("Wearable epoch", validation.sourceId ?: "none")
        // Progress reads as count over requirement; for example, 12 of 28 energy days prints
        // 12/28.
        DiagnosticRow("Energy observations", "${validation.energyDays}/${validation.requiredEnergyDays}")
        DiagnosticRow("Forward predictions", "${validation.prospectiveEnergyDays}/${validation.requiredProspectiveEnergyDays}")
        // A null error metric reads "forming", and a value of 3.456 prints "3.5 points".
        DiagnosticRow("Capacity error", validation.capacityEnergyMae?.let { "%.1f points".format(it) } ?: "forming")
        DiagnosticRow("Personal-average error", validation.personalMeanMae?.let { "%.1f points".format(it) } ?: "forming")
        // Prints a signed whole percent: 12.4 shows as +12% and -3.6 shows as -4%.
        DiagnosticRow("Improvement", validation.improvementPct?.let { "%+.0f%%".format(it) } ?: "forming")
        DiagnosticRow("Reaction observations", validation.reactionDays.toString())
        DiagnosticRow("Reaction alignment", validation.reactionAlignment?.let { "%.2f".format(it) } ?: "forming")
        val workouts = snapshot.workoutValidation
        DiagnosticRow("Workout outcomes", workouts.completeSessions.toString())
        DiagnosticRow("Inside plan range", workouts.inRange.sessions.toString())
        DiagnosticRow("Outside plan range", workouts.outsideRange.sessions.toString())
        DiagnosticRow(
            "Workout evidence",
            workouts.state.name.lowercase().replaceFirstChar { it.uppercase() },
        )
        Text(
            "Optional check-ins only. Missing entries never lower a score, and " +
                "validation cannot tune the body model.",
            color = Palette.textSecondary,
            style = AlvovelType.footnote,
        )
    }
}
