/*
 * Callback for a Samsung Health import summary: it ends the busy state, marks Samsung as connected
 * and shows the summary message.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.ImportSummary

private class SamsungImportResultHandler(
    private val vm: AppViewModel,
    private val busy: MutableState<Boolean>,
    private val samsungConnected: MutableState<Boolean>,
    private val message: MutableState<String>,
) : (ImportSummary) -> Unit {
    override fun invoke(summary: ImportSummary) {
        setBusy(busy, false)
        setSamsungConnected(samsungConnected, true)
        setMessage(message, summary.message)
        // Only a non-failed summary switches the primary body source to samsung-health.
        if (!summary.isFailure) vm.setPrimaryBodySource("samsung-health")
    }
}
