/*
 * Runs the Samsung Health connect step and turns each connector outcome into updates of the busy,
 * connection and message states the caller holds. Only a successful connection goes on to a sync;
 * every other outcome ends the busy state at once.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.alvovel.ingest.ConnectorResult
import app.alvovel.ingest.SamsungHealthConnector

internal suspend fun connectSamsungHealth(
    connector: SamsungHealthConnector,
    context: Context,
    vm: AppViewModel,
    busy: MutableState<Boolean>,
    samsungConnected: MutableState<Boolean>,
    message: MutableState<String>,
) {
    when (val result = connector.connect(context)) {
        // Here busy stays set until the sync callback runs. Any finished summary marks Samsung as
        // connected, but only a non-failed one makes samsung-health the primary body source.
        ConnectorResult.Connected -> vm.syncSamsungHealthSourceNow(
            onDone = { summary ->
                setBusy(busy, false)
                setSamsungConnected(samsungConnected, true)
                setMessage(message, summary.message)
                if (!summary.isFailure) vm.setPrimaryBodySource("samsung-health")
            },
        )
        ConnectorResult.NeedsUserAuthorization -> {
            setBusy(busy, false)
            setMessage(message, context.alvovelDisplayText("Finish Samsung's permission screen, then try again."))
        }
        is ConnectorResult.Unavailable -> {
            setBusy(busy, false)
            setMessage(message, result.reason)
        }
        is ConnectorResult.Failed -> {
            setBusy(busy, false)
            setMessage(message, result.reason)
        }
    }
}
