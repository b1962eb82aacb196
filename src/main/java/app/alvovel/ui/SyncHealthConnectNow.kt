package app.alvovel.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs a Health Connect import on demand and reports the resulting summary message.
 */
internal class SyncHealthConnectNow(
    private val viewModel: AppViewModel,
    private val onDone: (String) -> Unit,
) {
    suspend operator fun invoke() {
        // The import runs on the IO dispatcher, and the message is built after it returns.
        val (summary, _) = withContext(Dispatchers.IO) {
            SyncHealthConnectSummary(viewModel)()
        }
        val rawMessage = viewModel.healthConnectSummaryMessage(summary)
        // A Google reconnect hint may be appended before the message is handed to onDone.
        val message = viewModel.withGoogleReconnectHint(rawMessage)
        onDone(message)
    }
}
