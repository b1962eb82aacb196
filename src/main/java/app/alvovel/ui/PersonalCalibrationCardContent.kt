/*
 * Renders the personal calibration section of a diagnostic card as labelled rows inside a Column.
 * Counts and text fields are shown directly, nullable metrics are formatted, each limitation
 * becomes its own footnote, and a fixed disclaimer closes the section.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.PersonalCalibrationCardContent(
    snapshot: AlvovelDiagnosticSnapshot,
) {
    val calibration = snapshot.personalCalibration
    DiagnosticRow("Week ending", calibration.weekEnding)
    DiagnosticRow("Predictions resolved", calibration.predictionsResolved.toString())
    // Nullable metrics show "forming" until a value exists; coverage gets a percent sign, so 83
    // becomes "83%".
    DiagnosticRow("Interval coverage", calibration.intervalCoveragePct?.let { "$it%" } ?: "forming")
    DiagnosticRow("Median error", calibration.medianAbsoluteError?.let { String.format("%.1f points", it) } ?: "forming")
    // The %+ flag forces a sign, so a bias of 2.345 renders as "+2.3 points" and -0.5 as "-0.5
    // points".
    DiagnosticRow("Systematic bias", calibration.systematicBias?.let { String.format("%+.1f points", it) } ?: "forming")
    DiagnosticRow("Corrections", calibration.correctionsRecorded.toString())
    DiagnosticRow("Field tests", calibration.fieldTestsCompleted.toString())
    DiagnosticRow("Experiments", "${calibration.experimentsComplete} complete · ${calibration.experimentsForming} forming")
    DiagnosticRow("Direction", calibration.certaintyDirection)
    calibration.limitations.forEach { limitation ->
        Text("Limitation: $limitation", color = Palette.textSecondary, style = AlvovelType.footnote)
    }
    // Only the first 16 characters of the hash are shown; a shorter hash is shown whole.
    DiagnosticRow("Report hash", calibration.reportHash.take(16))
    Text(
        text = "Forecasts are registered before outcomes and audited only within the same wearable calibration epoch. Results never tune today's score or safety gate.",
        color = Palette.textSecondary,
        style = AlvovelType.footnote,
    )
}
