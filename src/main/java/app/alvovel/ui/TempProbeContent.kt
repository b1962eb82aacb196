/*
 * Offers a button that runs a one-off Google Health temperature discovery probe on the IO
 * dispatcher and shows its result as diagnostic rows. The probe result and the running flag are
 * owned by the caller, which passes them in and receives updates through the two setters. The flag
 * disables the button while a probe runs.
 */
package app.alvovel.ui

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.alvovel.ingest.GoogleHealthTempDiscovery
import app.alvovel.ingest.GoogleHealthTempDiscoveryResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
internal fun ColumnScope.TempProbeContent(
    tempProbe: GoogleHealthTempDiscoveryResult?,
    tempProbeRunning: Boolean,
    scope: CoroutineScope,
    context: Context,
    setTempProbe: (GoogleHealthTempDiscoveryResult?) -> Unit,
    setTempProbeRunning: (Boolean) -> Unit,
) {
    Text(
        text = "This checks possible Google Health temperature streams without storing anything.",
        color = Palette.textSecondary,
        style = AlvovelType.footnote,
    )
    Button(
        onClick = {
            scope.launch {
                // The flag is set before the probe and cleared after either outcome, so the button
                // stays disabled and relabelled for the length of the run.
                setTempProbeRunning(true)
                runCatching { withContext(Dispatchers.IO) { GoogleHealthTempDiscovery.probe(context) } }
                    .onSuccess(setTempProbe)
                    .onFailure {
                        // Any failure becomes a placeholder result, so the rows below report
                        // "probe failed" instead of keeping an older result.
                        setTempProbe(GoogleHealthTempDiscoveryResult(tokenState = "probe failed", listStatus = "Temperature discovery", listHint = "Could not run", rows = emptyList()))
                    }
                setTempProbeRunning(false)
            }
        },
        enabled = !tempProbeRunning,
    ) {
        Text(if (tempProbeRunning) "Checking Google Health..." else "Check temperature sources")
    }
    tempProbe?.let { result ->
        DiagnosticRow("Token", result.tokenState)
        DiagnosticRow("List endpoint", result.listStatus)
        DiagnosticRow("List hint", result.listHint)
        // Fall back to the first few raw rows when no best rows were picked
        val rows = result.bestRows.ifEmpty { result.rows.take(6) }
        rows.forEach { row ->
            DiagnosticRow(row.dataType, "${row.statusCode} / ${row.count} ${row.numericHints.ifBlank { row.keys }}")
        }
    }
}
