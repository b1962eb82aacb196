package app.alvovel.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Export the sleep feature table to sleep_features.csv and pass a status message to
 *  [onResult] on the main thread.
 */
internal suspend fun exportSleepFeaturesCsv(model: AppViewModel, onResult: (String) -> Unit) {
    // Any exception from writing becomes an "Export failed" message instead of escaping the
    // coroutine.
    val msg = runCatching {
        model.writeSleepFeaturesCsv("sleep_features.csv")
    }.getOrElse { "Export failed: ${it.message}" }
    withContext(Dispatchers.Main) { onResult(msg) }
}
