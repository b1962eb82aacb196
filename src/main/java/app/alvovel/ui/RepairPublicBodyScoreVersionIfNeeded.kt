/*
 * Repairs three body sources once, under the shared sync mutex, refreshing the 90-day model of
 * each repaired source, then saves version 7 so later runs return early.
 */
package app.alvovel.ui

import app.alvovel.sync.BodySourceSyncCoordinator
import kotlinx.coroutines.sync.withLock

internal suspend fun AppViewModel.repairPublicBodyScoreVersionIfNeededBody() {
    // Wait before repairing, and skip the repair when the saved public score model version is current.
    kotlinx.coroutines.delay(12_000)
    val prefs = appContext.getSharedPreferences("alvovel_public_score_model", android.content.Context.MODE_PRIVATE)
    if (prefs.getInt("score_model_version", 0) >= 7) return
    BodySourceSyncCoordinator.mutex.withLock {
        val refreshId = beginBodySourceRefresh()
        var refreshed = false
        try {
            listOf("google-health-fitbit", "samsung-health", "health-connect").forEach { source ->
                if (kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { repairPublicSourceOnIo(source) }) {
                    // The refresh call sits before the || so that it runs for every repaired
                    // source, and refreshed stays true once any refresh returns non-null.
                    refreshed = refreshPublicSourceModel(source, 90, force = false) != null || refreshed
                }
            }
            // This line is reached only when no source throws, so a failed run is attempted again
            // next time.
            prefs.edit().putInt("score_model_version", 7).apply()
        } finally {
            // The refresh started above is always finished, including on failure, and reports
            // whether any source changed.
            finishBodySourceRefresh(refreshId, sourceDataChanged = refreshed)
        }
    }
}
