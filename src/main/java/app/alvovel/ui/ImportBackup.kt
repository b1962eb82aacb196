/*
 * Runs a backup import on the IO dispatcher and reports its outcome in a toast. A restart notice
 * uses the current language and a failure shows its own message.
 */
package app.alvovel.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.alvovel.data.DataBackup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importBackup(context: Context, uri: Uri, backupBusy: MutableState<Boolean>, language: MutableState<AlvovelLanguage>) {
    val result = withContext(Dispatchers.IO, importBackupResult(context, uri))
    // Cleared once the import returns, before any toast and whatever the result.
    backupBusy.value = false
    // Results other than NeedsRestart and Failed show no toast.
    when (result) {
        is DataBackup.ImportResult.NeedsRestart -> Toast.makeText(
            context,
            choose(
                language.value,
                "Backup imported. Fully close and reopen Alvovel for it to take effect.",
                "Sauvegarde importée. Fermez complètement Alvovel, puis rouvrez-le pour appliquer les données."
            ),
            Toast.LENGTH_LONG
        ).show()
        is DataBackup.ImportResult.Failed -> Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
        else -> Unit
    }
}
