/*
 * Starts saving the shadow review report: it stores the report text in shared state, then launches
 * the file-creation launcher with a suggested file name that carries the date.
 */
package app.alvovel.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class ShadowReportSaveAction(
    private val snapshot: AlvovelDiagnosticSnapshot,
    private val saveShadowReport: ManagedActivityResultLauncher<String, Uri?>,
    private val shadowReportToSave: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Stored before launching, so the text is already in state when the launcher's nullable
        // Uri result comes back.
        shadowReportToSave.value = snapshot.shadowReviewReport
        saveShadowReport.launch(
            "alvovel-shadow-review-${LocalDate.now()}.json",
        )
    }
}
