/*
 * Callable action that sets the shared busy flag to true and then starts the import launcher.
 */
package app.alvovel.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

private class ImportBackupAction(
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val backupBusy: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        backupBusy.value = true
        importLauncher.launch(arrayOf("*/*"))
    }
}
