/*
 * Reloads the diagnostics screen state and then clears the Google sync running flag. The flag is
 * cleared only after the reload call returns, so it stays true throughout reloading.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun reloadAndStopGoogleSync(
    context: Context,
    model: AppViewModel,
    snapshot: MutableState<AlvovelDiagnosticSnapshot?>,
    publicationSurfaceObservations: MutableState<List<PublicationSurfaceObservation>>,
    googleSyncRunning: MutableState<Boolean>,
) {
    reloadAlvovelDiagnosticsScreen(context, model, snapshot, publicationSurfaceObservations)
    googleSyncRunning.value = false
}
