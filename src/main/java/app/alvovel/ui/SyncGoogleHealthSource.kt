/*
 * Runs a one-off Google Health import under a shared sync mutex and reports the result to a
 * freshness supervisor. On success it also refreshes derived source data. The refresh ticket is
 * closed even if a step throws.
 */
package app.alvovel.ui

import android.util.Log
import app.alvovel.data.ImportSummary
import app.alvovel.sync.BodySourceSyncCoordinator
import app.alvovel.sync.GoogleHealthFreshnessSupervisor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun AppViewModel.syncGoogleHealthSourceNow(onDone: (ImportSummary) -> Unit) {
        // Serialises this sync with other holders of the coordinator mutex; onDone runs only after
        // the lock is released.
        val result = BodySourceSyncCoordinator.mutex.withLock {
            val ticket = beginBodySourceRefresh()
            var synced = false
            try {
                val imported = withContext(Dispatchers.IO) { importGoogleHealthApiNow() }
                val days = withContext(Dispatchers.IO) { repository.days("google-health-fitbit") }
                // Gets the failure message on failure and null on success.
                GoogleHealthFreshnessSupervisor.onSyncFinished(
                    appContext,
                    days,
                    if (imported.isFailure) imported.message else null,
                    epochStartDay = googleHealthEpochStartDay(),
                )
                if (!imported.isFailure) {
                    synced = true
                    refreshPublicSourceModel("google-health-fitbit", 90, false)
                    refreshPublicWorkoutCandidates()
                    noteBodySourceSynced()
                    Log.i("AlvovelBodySource", "google-only synced rows=${imported.totalRows} message=${imported.message}")
                } else {
                    Log.i("AlvovelBodySource", "google-only failed message=${imported.message}")
                }
                imported
            } finally {
                // Runs even on exceptions; synced is true once the import succeeded, even if a
                // later refresh threw.
                finishBodySourceRefresh(ticket, true, synced)
            }
        }
        onDone(result)
    }
