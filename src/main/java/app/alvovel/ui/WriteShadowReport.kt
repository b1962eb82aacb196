/*
 * Writes a report string as UTF-8 into a chosen document, opened in truncating "wt" mode, and
 * reports success as a Boolean.
 */
package app.alvovel.ui

import android.content.Context
import android.net.Uri

internal suspend fun writeShadowReport(
    context: Context,
    uri: Uri,
    report: String,
): Boolean = runCatching {
    // A null stream reaches checkNotNull inside use, so the thrown error is caught by runCatching
    // and the function returns false.
    context.contentResolver.openOutputStream(uri, "wt")?.bufferedWriter(Charsets.UTF_8).use { writer ->
        checkNotNull(writer) { "The selected document could not be opened" }
        writer.write(report)
    }
}.isSuccess
