/*
 * Writes a backup to the chosen document on the IO dispatcher, then shows a long toast in the
 * current language: a restore hint on success or the error message on failure. Any exception from
 * the export is caught and reported, not rethrown.
 */
package app.alvovel.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.alvovel.data.DataBackup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportBackup(
    context: Context,
    uri: Uri,
    backupBusy: MutableState<Boolean>,
    language: MutableState<AlvovelLanguage>
) {
    val result = withContext(Dispatchers.IO) {
        runCatching { DataBackup.exportTo(context, uri) }
    }
    // Cleared before either toast, so the backup buttons re-enable after success and failure
    // alike.
    backupBusy.value = false
    val error = result.exceptionOrNull()
    if (error == null) {
        Toast.makeText(context,
            language.value.choose(
                "Backup exported. Copy this file to your new phone and use Import there to restore everything.",
                "Sauvegarde export\u00e9e. Copiez ce fichier sur votre nouveau t\u00e9l\u00e9phone, puis utilisez Importer pour tout restaurer."),
            Toast.LENGTH_LONG).show()
    } else {
        Toast.makeText(context,
            language.value.choose("Backup problem: ${error.message}", "Probl\u00e8me de sauvegarde : ${error.message}"),
            Toast.LENGTH_LONG).show()
    }
}
