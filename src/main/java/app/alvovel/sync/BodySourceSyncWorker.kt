/*
 * Runs a periodic background import from the Google Health broker and from Health Connect, then
 * pushes cloud snapshot, workout continuity and timeline data. doWork serialises runs through the
 * coordinator's shared mutex and brackets performSync with a begin/finish background transaction.
 * performSync gathers each importer's summary message and sets a flag when any source imports
 * successfully, and only that flag triggers the last-sync record, status save and cloud snapshot.
 * Importer, scoring and cloud-step failures are caught and logged instead of failing the work.
 * schedule enqueues the worker as unique periodic work.
 */
package app.alvovel.sync

import android.content.Context
import android.util.Log
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.alvovel.AlvovelApplication
import app.alvovel.analytics.PublicBodyModelScorer
import app.alvovel.analytics.UserProfile
import app.alvovel.cloud.AlvovelCloudSync
import app.alvovel.cloud.LongitudinalTimelineSync
import app.alvovel.cloud.WorkoutCloudContinuity
import app.alvovel.data.BodySourceIds
import app.alvovel.data.BodySourcePolicyStore
import app.alvovel.data.ImportSummary
import app.alvovel.ingest.GoogleHealthBrokerImporter
import app.alvovel.ingest.HealthConnectImporter
import app.alvovel.ingest.ProviderBrokerStatusStore
import app.alvovel.ingest.ProviderId
import app.alvovel.ui.AlvovelPrefs
import app.alvovel.ui.ProfileStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.sync.withLock

class BodySourceSyncWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    /**
     * Holding BodySourceSyncCoordinator.mutex makes a run wait while any other holder has the
     * lock. The finally keeps begin and finish paired even when performSync throws.
     */
    override suspend fun doWork(): Result = BodySourceSyncCoordinator.mutex.withLock {
        // Returning failure here happens before the transaction begins, so no matching finish call
        // is needed.
        val application = applicationContext as? AlvovelApplication ?: return Result.failure()
        BodySourceSyncCoordinator.beginBackgroundTransaction()
        try {
            performSync(application)
        } finally {
            BodySourceSyncCoordinator.finishBackgroundTransaction()
        }
    }

    private suspend fun performSync(application: AlvovelApplication): Result {
        val repository = application.repository
        val profileStore = ProfileStore.from(applicationContext)
        val profile = UserProfile(
            weightKg = profileStore.weightKg,
            heightCm = profileStore.heightCm,
            age = profileStore.age.toDouble(),
            sex = profileStore.sex,
            stepTicksPerStep = profileStore.stepTicksPerStep,
        )
        val messages = mutableListOf<String>()
        var modelSourceChanged = false
        // When true, Health Connect is skipped entirely, because its permission lookup below is
        // gated on !catchUpOnly. The freshness supervisor is also told that catch-up is
        // continuing.
        val catchUpOnly = inputData.getBoolean("google_catch_up_only", false)
        val sourcePolicy = BodySourcePolicyStore.read(applicationContext)
        // This is null when no primary source is configured, so the epochStartDay comparison
        // further down fails.
        val primaryBaseSource = sourcePolicy.primarySourceId?.let(BodySourceIds::baseSource)
        var googleAttempted = false
        var googleImportError: String? = null

        if (
            ProviderBrokerStatusStore.isConnected(
                applicationContext,
                ProviderId.GOOGLE_HEALTH_FITBIT,
            )
        ) {
            googleAttempted = true
            // A thrown exception becomes a failure summary, so the Health Connect pass below still
            // runs.
            val summary = runCatching {
                GoogleHealthBrokerImporter.importRecent(applicationContext, repository)
            }.getOrElse { error ->
                ImportSummary.failure(
                    source = "Google Health API",
                    message = error.message ?: "Background Google Health sync failed.",
                )
            }
            messages += summary.message
            // This holds the message only for a failed import and stays null on success.
            googleImportError = summary.message.takeIf { summary.isFailure }
            if (!summary.isFailure) {
                // A scoring error is only logged. modelSourceChanged is still set because the
                // import itself succeeded, which defers rescoring of the last 90 days to a later
                // run.
                runCatching {
                    PublicBodyModelScorer.recomputeSourceScores(
                        repo = repository,
                        sourceId = "google-health-fitbit",
                        profile = profile,
                        maxHr = profileStore.hrMax.toDouble(),
                        maxDays = 90,
                    )
                }.onFailure { error ->
                    Log.w(TAG, "Google score refresh deferred", error)
                }
                modelSourceChanged = true
            }
            // Stored Google rows are read even after a failed import. A read error yields an empty
            // list.
            val googleDays = runCatching { repository.days("google-health-fitbit") }.getOrDefault(emptyList())
            // epochStartDay is passed only when Google is the primary base source, otherwise null.
            GoogleHealthFreshnessSupervisor.onSyncFinished(
                context = applicationContext,
                rows = googleDays,
                apiFailure = googleImportError,
                continuingCatchUp = catchUpOnly,
                epochStartDay = sourcePolicy.epochStartDay.takeIf { primaryBaseSource == "google-health-fitbit" },
            )
        }

        // Permissions are queried only when catch-up is off, auto-sync is enabled and the SDK is
        // available. Any error becomes an empty set, which disables the import below.
        val grantedHealthConnectPermissions = if (
            !catchUpOnly &&
            AlvovelPrefs.hcAutoSync(applicationContext) &&
            HealthConnectImporter.sdkStatus(applicationContext) == HealthConnectClient.SDK_AVAILABLE
        ) {
            runCatching {
                HealthConnectImporter.client(applicationContext)
                    .permissionController
                    .getGrantedPermissions()
            }.getOrDefault(emptySet())
        } else {
            emptySet()
        }
        val canReadInBackground =
            HealthPermission.PERMISSION_READ_HEALTH_DATA_IN_BACKGROUND in grantedHealthConnectPermissions
        val hasHealthConnectData = grantedHealthConnectPermissions.any { it in HealthConnectImporter.PERMISSIONS }
        // Both the background-read permission and at least one permission from
        // HealthConnectImporter.PERMISSIONS are required.
        if (canReadInBackground && hasHealthConnectData) {
            val summary = runCatching {
                // Only the last HEALTH_CONNECT_BACKGROUND_DAYS days, which is 3, are imported on
                // each run.
                HealthConnectImporter.import(
                    context = applicationContext,
                    repository = repository,
                    days = HEALTH_CONNECT_BACKGROUND_DAYS,
                )
            }.getOrElse { error ->
                ImportSummary.failure(
                    source = "Health Connect",
                    message = error.message ?: "Background Health Connect sync failed.",
                )
            }
            messages += summary.message
            if (!summary.isFailure) {
                runCatching {
                    PublicBodyModelScorer.recomputeSourceScores(
                        repo = repository,
                        sourceId = "health-connect",
                        profile = profile,
                        maxHr = profileStore.hrMax.toDouble(),
                        maxDays = 90,
                    )
                }.onFailure { error ->
                    Log.w(TAG, "Health Connect score refresh deferred", error)
                }
                modelSourceChanged = true
            }
        }

        // The saved status joins every collected summary with spaces. For example, a Google
        // failure message followed by a Health Connect success message ends up in one line.
        if (modelSourceChanged) {
            val lastSyncMs = System.currentTimeMillis()
            AlvovelPrefs.setHcLastSync(applicationContext, lastSyncMs)
            BackgroundBodySyncStatusStore.save(
                context = applicationContext,
                epochMs = lastSyncMs,
                message = messages.joinToString(separator = " "),
            )
            runCatching { AlvovelCloudSync.syncIfNeeded(applicationContext, repository) }
                .onFailure { error -> Log.w(TAG, "Cloud snapshot deferred", error) }
        }
        // Continuity and timeline sync run on every pass, whether or not any source imported.
        runCatching { WorkoutCloudContinuity.sync(applicationContext, repository) }
            .onFailure { error -> Log.w(TAG, "Workout continuity deferred", error) }
        runCatching { LongitudinalTimelineSync.syncIfEnabled(applicationContext, repository) }
            .onFailure { error -> Log.w(TAG, "Longitudinal timeline deferred", error) }
        // The joined messages are cut to 240 characters to keep the log line short.
        Log.i(
            TAG,
            "finished refreshed=$modelSourceChanged googleAttempted=$googleAttempted " +
                messages.joinToString(" ").take(240),
        )
        // Success is returned even when imports failed, so retrying is left to the next periodic
        // run.
        return Result.success()
    }

    companion object {
        private const val TAG = "AlvovelBackgroundSync"
        private const val UNIQUE_WORK = "alvovel-body-source-background-sync"
        /**
         * This is the day window passed to the Health Connect import.
         */
        private const val HEALTH_CONNECT_BACKGROUND_DAYS = 3L

        /**
         * The request runs every 15 minutes, which is WorkManager's minimum periodic interval, and
         * only while a network is connected. UPDATE keeps an already enqueued unique work and
         * replaces its request spec, so calling schedule repeatedly does not stack duplicate
         * workers.
         */
        fun schedule(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val request = PeriodicWorkRequestBuilder<BodySourceSyncWorker>(
                15,
                TimeUnit.MINUTES,
            )
                .setConstraints(constraints)
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_WORK,
                ExistingPeriodicWorkPolicy.UPDATE,
                request,
            )
        }
    }
}
