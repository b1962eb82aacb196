/*
 * Shows Google health diagnostics from one snapshot as labelled rows, then a button that runs a
 * manual Google sync through the view model. The shared running flag disables the button and
 * switches its label while a sync is in flight. The message state is cleared when a sync starts,
 * filled from the sync summary, and shown under the button. Once the summary arrives, a second
 * coroutine reloads the snapshot and publication observations and clears the running flag.
 */
package app.alvovel.ui

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.DiagnosticCardContent(
    snapshot: AlvovelDiagnosticSnapshot,
    googleSyncRunning: MutableState<Boolean>,
    vm: AppViewModel,
    googleSyncMessage: MutableState<String?>,
    scope: CoroutineScope,
    context: Context,
    snapshotState: MutableState<AlvovelDiagnosticSnapshot?>,
    publicationSurfaceObservations: MutableState<List<PublicationSurfaceObservation>>,
) {
    DiagnosticRow("Rows", snapshot.googleRows.toString())
    DiagnosticRow("Latest row", snapshot.googleLatestDay)
    DiagnosticRow("Sleep sessions", snapshot.googleSleepSessions.toString())
    DiagnosticRow("Latest sleep", snapshot.googleLatestSleepDay)
    // Missing values for today show as "--", so the row is never left empty.
    DiagnosticRow("Today sleep", snapshot.todayGoogleSleep ?: "--")
    // Blank reasons also show as "--", so whitespace-only text is treated like an empty reason.
    DiagnosticRow("Sleep reason", snapshot.googleSleepReason.ifBlank { "--" })
    DiagnosticRow("Latest Temp", snapshot.googleLatestTempDay)
    DiagnosticRow("Latest SpO2", snapshot.googleLatestSpo2Day)
    DiagnosticRow("Today Temp", snapshot.todayGoogleTemp ?: "--")
    DiagnosticRow("Today SpO2", snapshot.todayGoogleSpo2 ?: "--")
    DiagnosticRow("Temp reason", snapshot.googleTempReason.ifBlank { "--" })
    DiagnosticRow("SpO2 reason", snapshot.googleSpo2Reason.ifBlank { "--" })
    Button(
        onClick = {
            googleSyncRunning.value = true
            googleSyncMessage.value = null
            scope.launch {
                // The message is written before the reload is launched, so the text appears even
                // before the refresh finishes.
                vm.syncGoogleHealthSourceNow { summary ->
                    googleSyncMessage.value = summary.message
                    Log.i("AlvovelDiagnostics", "manualGoogleSync failure=${summary.isFailure} message=${summary.message}")
                    // The callback's thread is not shown, so the refresh is launched in the
                    // composable's scope; reloadAndStopGoogleSync receives the running flag to clear
                    // it.
                    scope.launch {
                        reloadAndStopGoogleSync(context, vm, snapshotState, publicationSurfaceObservations, googleSyncRunning)
                    }
                }
            }
        },
        enabled = !googleSyncRunning.value,
    ) {
        Text(if (googleSyncRunning.value) "Syncing..." else "Sync Google API Now")
    }
    // A null message renders nothing, so clearing it at the start of a sync hides the previous
    // result.
    googleSyncMessage.value?.let {
        Text(it, color = Palette.textSecondary, style = AlvovelType.footnote)
    }
}
