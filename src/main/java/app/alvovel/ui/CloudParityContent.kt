/*
 * Renders a snapshot's cloud parity data as diagnostic rows. When the snapshot has no parity data
 * it shows a sign-in prompt instead. Otherwise it shows the day, both model versions with their
 * origin, and one line each for recovery, sleep and exertion. Each metric line is built by
 * parityLine from its provenance, local value, cloud value and delta. A final row gives the
 * verdict.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Cloud parity.
internal class CloudParityContent(private val snapshot: AlvovelDiagnosticSnapshot) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val parity = snapshot.cloudParity
        // A null parity means no comparison exists yet, so only the prompt text appears and none
        // of the rows below.
        if (parity == null) {
            Text(
                "Sign in and sync once to compare the server model with the local model.",
                color = Palette.textSecondary,
                style = AlvovelType.footnote
            )
        } else {
            DiagnosticRow("Day", parity.day)
            DiagnosticRow(
                "Model",
                "local v${parity.clientModelVersion} · cloud v${parity.modelVersion} · ${parity.origin}"
            )
            DiagnosticRow(
                "Recovery",
                parityLine(
                    parity.recoveryProvenance,
                    parity.localRecovery,
                    parity.cloudRecovery,
                    parity.recoveryDelta
                )
            )
            DiagnosticRow(
                "Sleep",
                parityLine(
                    parity.sleepProvenance,
                    parity.localSleep,
                    parity.cloudSleep,
                    parity.sleepDelta
                )
            )
            DiagnosticRow(
                "Exertion",
                parityLine(
                    parity.exertionProvenance,
                    parity.localExertion,
                    parity.cloudExertion,
                    parity.exertionDelta
                )
            )
            // The verdict comes only from the precomputed withinTolerance flag. The "0.25" is
            // fixed label text and is not checked here.
            DiagnosticRow("Parity", if (parity.withinTolerance) "within 0.25" else "review differences")
        }
    }
}
