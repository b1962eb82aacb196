/*
 * Builds a coroutine block that imports the backup from the given document and returns its result.
 */
package app.alvovel.ui

import android.content.Context
import android.net.Uri
import app.alvovel.data.DataBackup
import kotlinx.coroutines.CoroutineScope

internal fun importBackupResult(context: Context, uri: Uri): suspend CoroutineScope.() -> DataBackup.ImportResult =
    { DataBackup.importFrom(context, uri) }
