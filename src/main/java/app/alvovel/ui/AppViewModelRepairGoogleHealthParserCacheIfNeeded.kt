/*
 * Re-imports Google Health data once, after a short startup delay, and stores parser version 7 in
 * its own preferences when that import succeeds. The import holds the shared body-source sync
 * mutex and is wrapped by beginBodySourceRefresh and finishBodySourceRefresh, so it cannot run
 * alongside other work that holds the same lock.
 */
package app.alvovel.ui

import android.content.Context
import android.util.Log
import app.alvovel.ingest.ProviderBrokerStatusStore
import app.alvovel.ingest.ProviderId
import app.alvovel.sync.BodySourceSyncCoordinator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock

suspend fun AppViewModel.repairGoogleHealthParserCacheIfNeeded() {
    delay(2_500)
    val ownPrefs = appContext.getSharedPreferences("alvovel_google_health_repair", Context.MODE_PRIVATE)
    val currentVersion = ownPrefs.getInt("google_health_sleep_parser_version", 0)
    // A stored version of 7 or higher means the repair already succeeded; a fresh install reads 0
    // and goes on.
    if (currentVersion >= 7) {
        Log.i("AlvovelGoogleRepair", "skip storedVersion=$currentVersion target=7")
        return
    }
    // Attempts are throttled to one per minute until a repair succeeds.
    val now = System.currentTimeMillis()
    val retryGateMs = now - ownPrefs.getLong("google_health_sleep_parser_last_attempt_ms", 0L)
    if (retryGateMs < 60_000L) {
        Log.i("AlvovelGoogleRepair", "skip retryGateMs=$retryGateMs target=60000")
        return
    }
    // The attempt time is saved before the connection check, so a disconnected provider also waits
    // a minute; for example, a second call 30,000 ms later is skipped.
    ownPrefs.edit().putLong("google_health_sleep_parser_last_attempt_ms", now).apply()
    val googleIsConnected = ProviderBrokerStatusStore.isConnected(appContext, ProviderId.GOOGLE_HEALTH_FITBIT)
    Log.i("AlvovelGoogleRepair", "start broker=$googleIsConnected storedVersion=$currentVersion")
    if (!googleIsConnected) return
    val summary = BodySourceSyncCoordinator.mutex.withLock {
        val importStarted = beginBodySourceRefresh()
        var ok = false
        try {
            withContext(Dispatchers.IO) { importGoogleHealthApiNow() }
                .also {
                    if (!it.isFailure) {
                        ok = true
                        refreshPublicSourceModel("google-health-fitbit", 90, false)
                    }
                }
        } finally {
            // This runs even if the import throws, so the refresh begun above is always closed,
            // and it marks source data as changed only when the import did not fail.
            finishBodySourceRefresh(importStarted, sourceDataChanged = ok)
        }
    }
    Log.i("AlvovelGoogleRepair", "result failure=${summary.isFailure} message=${summary.message}")
    if (!summary.isFailure) {
        ownPrefs.edit()
            .putInt("google_health_sleep_parser_version", 7)
            .putLong("google_health_sleep_parser_completed_ms", System.currentTimeMillis())
            .apply()
    } else if (!_dailyModelReady.value) {
        _dailyModelReady.value = hasSettledPublishedBundle()
    }
}
