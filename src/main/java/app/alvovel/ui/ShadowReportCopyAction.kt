/*
 * Copies the snapshot's shadow review report to the system clipboard as plain text, under a fixed
 * label. After the copy, it sets the shared message state so the UI can show a confirmation.
 */
package app.alvovel.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState

internal class ShadowReportCopyAction(
    private val context: Context,
    private val snapshot: AlvovelDiagnosticSnapshot,
    private val shadowCopyMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(
                ClipData.newPlainText(
                    "Alvovel shadow review",
                    snapshot.shadowReviewReport,
                ),
            )
        // Runs only after setPrimaryClip returns, so an exception from the clipboard call leaves
        // the message unchanged.
        shadowCopyMessage.value = "Complete compact review report copied"
    }
}
