/*
 * Checks that Health Connect is available and that some access is granted, then picks a lookback
 * window based on whether the repository already holds health-connect days. It imports under a
 * shared mutex. On a non-failed import it records the sync time and refreshes the public model and
 * workout candidates. It returns the summary paired with whether a full refresh completed.
 */
package app.alvovel.ui

import androidx.health.connect.client.HealthConnectClient
import app.alvovel.data.ImportSummary
import app.alvovel.ingest.HealthConnectImporter
import app.alvovel.sync.BodySourceSyncCoordinator
import kotlinx.coroutines.sync.withLock

internal class SyncHealthConnectSummary(private val viewModel: AppViewModel) {
    suspend operator fun invoke(): Pair<ImportSummary, Boolean> {
        val context = viewModel.appContext
        // Returns early with a failure and false, before any lock or import.
        if (HealthConnectImporter.sdkStatus(context) != HealthConnectClient.SDK_AVAILABLE) {
            return ImportSummary.failure("Health Connect", "Health Connect is not available on this phone.") to false
        }
        // A failed permission query counts as no grants, so it leads to the grant-access failure
        // below.
        val granted = runCatching {
            HealthConnectImporter.client(context).permissionController.getGrantedPermissions()
        }.getOrDefault(emptySet())
        // One granted permission from the importer's set is enough to continue.
        if (granted.none { it in HealthConnectImporter.PERMISSIONS }) {
            return ImportSummary.failure("Health Connect", "Open Data Sources and grant Health Connect access first.") to false
        }
        val hasExistingData = runCatching { viewModel.repository.days("health-connect").isNotEmpty() }.getOrDefault(false)
        val lookbackDays = viewModel.healthConnectLookbackDays(hasExistingData, granted)
        // The shared coordinator mutex stops this import from overlapping other syncs that take
        // the same lock.
        return BodySourceSyncCoordinator.mutex.withLock {
            val refreshStarted = viewModel.beginBodySourceRefresh()
            var refreshedHealthConnect = false
            try {
                val imported = runCatching {
                    HealthConnectImporter.import(context, viewModel.repository, lookbackDays)
                }
                // The sync time is stamped only for a non-failure summary, so an exception or a
                // failure result leaves it unchanged.
                imported.getOrNull()
                    ?.takeIf { !it.isFailure }
                    ?.let { result ->
                        viewModel.noteHealthConnectSignalBackfill(lookbackDays, result)
                        val now = System.currentTimeMillis()
                        AlvovelPrefs.setHcLastSync(context, now)
                        viewModel._hcLastSync.value = now
                    }
                // A null lookback means a full import, so completedFullRefresh is true only when a
                // full import succeeds.
                val (summary, completedFullRefresh) = imported.fold(
                    onSuccess = { it to (lookbackDays == null) },
                    onFailure = { e ->
                        ImportSummary.failure("Health Connect", "Health Connect sync failed: ${e.message}") to false
                    },
                )
                if (!summary.isFailure) {
                    refreshedHealthConnect = true
                    viewModel.refreshPublicHealthConnectModel(
                        // A full refresh rebuilds the model over a fixed 90-day window.
                        if (completedFullRefresh) {
                            90
                        } else {
                            viewModel.healthConnectModelRefreshDays(lookbackDays)
                        },
                        false,
                    )
                    viewModel.refreshPublicWorkoutCandidates()
                }
                summary to completedFullRefresh
            } finally {
                // sourceDataChanged is true only if the model refresh was reached.
                viewModel.finishBodySourceRefresh(refreshStarted, sourceDataChanged = refreshedHealthConnect)
            }
        }
    }
}
