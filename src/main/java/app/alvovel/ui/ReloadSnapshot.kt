/*
 * Rereads the diagnostics snapshot and then the publication surface ledger, storing each in its
 * MutableState so Compose readers of those states recompose.
 */
package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.MutableState

internal suspend fun reloadAlvovelDiagnosticsScreen(
    context: Context,
    model: AppViewModel,
    snapshot: MutableState<AlvovelDiagnosticSnapshot?>,
    publicationSurfaceObservations: MutableState<List<PublicationSurfaceObservation>>,
) {
    // If this read throws, the ledger state below is left unchanged.
    snapshot.value = AlvovelDiagnostics.read(context, model)
    publicationSurfaceObservations.value = PublicationSurfaceQaLedger.read(context)
}
