/*
 * Callable action that sets the shared busy flag to true and then starts the export launcher.
 */
package app.alvovel.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

private class ExportBackupAction(
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val backupBusy: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        backupBusy.value = true
        // A fixed file name is passed as the launcher input; nothing here resets the busy flag.
        exportLauncher.launch("alvovel-backup.alvovel")
    }
}
