/*
 * Writes a review report to a chosen Uri and reports the outcome through shared UI state.
 */
package app.alvovel.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveShadowReport(
    context: Context,
    uri: Uri,
    report: String,
    shadowCopyMessage: MutableState<String>
) {
    // The write runs on the IO dispatcher, keeping file work off the calling thread.
    val saved = withContext(Dispatchers.IO) { writeShadowReport(context, uri, report) }
    // Either outcome replaces any earlier message.
    shadowCopyMessage.value = if (saved) "Compact review report saved" else "Review report could not be saved"
}
