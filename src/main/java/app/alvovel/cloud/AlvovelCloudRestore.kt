/*
 * Restores up to 90 days of account-level daily summaries from the cloud into the local repository
 * under the "alvovel-cloud" device id. restoreRecent requires a configured, email-verified account
 * and syncs workout continuity first. It then asks shouldAttemptCloudRestore whether to proceed,
 * using the uid and timestamp kept in shared preferences. Each downloaded snapshot goes through
 * dailyMetricFromCloudSnapshot, with an optional sleep score and sleep interval taken from the
 * same snapshot. The uid and time are saved only after the writes, so a run that throws leaves the
 * throttle unchanged. Every failure becomes a failed Result logged at debug level.
 */
package app.alvovel.cloud

import android.content.Context
import android.util.Log
import app.alvovel.data.BodySourceCatalog
import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import app.alvovel.data.MetricSeriesRow
import app.alvovel.data.SleepSession
import app.alvovel.data.WhoopRepository
import org.json.JSONObject
import kotlin.math.roundToInt

object AlvovelCloudRestore {
    private const val TAG = "AlvovelCloudRestore"
    private const val PREFS = "alvovel_cloud_restore"
    private const val MAX_DAYS = 90
    /**
     * Seven days in milliseconds: 7 * 24 * 60 * 60 * 1000 = 604,800,000.
     */
    const val MIN_RESTORE_INTERVAL_MS: Long = 7L * 24L * 60L * 60L * 1000L

    suspend fun restoreRecent(
        context: Context,
        repository: WhoopRepository,
        force: Boolean = false,
    ): Result<Int> {
        // Exceptions from check, error and getOrThrow all end up as a failed Result here instead
        // of propagating.
        return runCatching {
            check(AlvovelCloudAccount.configured) { "Cloud account sync is not configured" }
            val session = AlvovelCloudAccount.current(context)
                ?.takeIf(AlvovelCloudSession::emailVerified)
                ?: error("Verified account required")
            val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            // This runs before the throttle check, so it happens on every call that passes the
            // account checks, even when the summary restore is skipped.
            WorkoutCloudContinuity.sync(
                context = context,
                repository = repository,
                force = force,
            )
            val shouldRestore = shouldAttemptCloudRestore(
                currentUid = session.uid,
                lastUid = prefs.getString("last_uid", null),
                nowMs = now,
                lastRestoreMs = prefs.getLong("last_restore", 0L),
                force = force,
            )
            // A skipped restore succeeds with 0, so callers cannot tell it apart from a download
            // that returned no usable snapshots.
            if (!shouldRestore) return@runCatching 0

            val result = AlvovelCloudAccount.downloadRecentSnapshots(context, MAX_DAYS).getOrThrow()
            val snapshots = result.optJSONArray("snapshots")
            val dailyMetrics = mutableListOf<DailyMetric>()
            val metricSeries = mutableListOf<MetricSeriesRow>()
            val sleepSessions = mutableListOf<SleepSession>()

            if (snapshots != null) {
                for (index in 0 until snapshots.length()) {
                    val snapshot = snapshots.optJSONObject(index) ?: continue
                    // A rejected snapshot (bad day or ineligible source) also contributes no sleep
                    // score or sleep session, because the loop skips it entirely.
                    val metric = dailyMetricFromCloudSnapshot(snapshot) ?: continue
                    val day = metric.day
                    val scores = snapshot.optJSONObject("scores") ?: JSONObject()
                    val evidence = snapshot.optJSONObject("evidence") ?: JSONObject()
                    dailyMetrics.add(metric)
                    numberOrNull(scores, "sleep")?.let { sleepPerformance ->
                        metricSeries.add(
                            MetricSeriesRow(
                                deviceId = "alvovel-cloud",
                                day = day,
                                key = "sleep_performance",
                                value = sleepPerformance,
                            ),
                        )
                    }
                    // A session is added only when both epoch-second fields are present and finite
                    // and the interval passes isValid.
                    sleepIntervalOrNull(evidence)?.let { sleep ->
                        sleepSessions.add(
                            SleepSession(
                                deviceId = "alvovel-cloud",
                                startTs = sleep.startEpochSec,
                                endTs = sleep.endEpochSec,
                            ),
                        )
                    }
                }
            }

            // The device row is written first so the daily metrics have a "alvovel-cloud" source to
            // belong to.
            if (dailyMetrics.isNotEmpty()) {
                repository.upsertDevice(
                    id = "alvovel-cloud",
                    name = "Alvovel account history",
                )
                repository.upsertDailyMetrics(dailyMetrics)
            }
            // Series rows and sessions are only collected after an accepted metric, so they are
            // never written without the device row above.
            if (metricSeries.isNotEmpty()) repository.upsertMetricSeries(metricSeries)
            if (sleepSessions.isNotEmpty()) repository.upsertSleepSessions(sleepSessions)
            CoachCloudContinuity.restore(context, repository).onFailure { error ->
                Log.d(TAG, "Coach continuity restore deferred: ${error.message}")
            }

            // The throttle state is written last, so a failure in any earlier step leaves the next
            // call free to retry.
            prefs.edit()
                .putString("last_uid", session.uid)
                .putLong("last_restore", now)
                .apply()
            // The reported count covers daily metrics only, not series rows or sleep sessions.
            dailyMetrics.size
        }.onFailure { error ->
            Log.d(TAG, "Cloud summary restore deferred: ${error.message}")
        }
    }

    /**
     * optDouble yields NaN for values it cannot convert, and the finite check turns that into
     * null. A numeric string such as "42" becomes 42.0.
     */
    private fun numberOrNull(json: JSONObject, key: String): Double? =
        if (json.has(key) && !json.isNull(key)) json.optDouble(key).takeIf(Double::isFinite) else null

    private fun sleepIntervalOrNull(json: JSONObject): CloudSleepInterval? {
        // Fractional seconds are truncated, so 1700000000.9 becomes 1700000000.
        val start = numberOrNull(json, "sleepStartEpochSec")?.toLong() ?: return null
        val end = numberOrNull(json, "sleepEndEpochSec")?.toLong() ?: return null
        return CloudSleepInterval(start, end).takeIf(CloudSleepInterval::isValid)
    }

}

/**
 * The regex checks only the shape, so "9999-99-99" is accepted. A snapshot without scores or
 * evidence still yields a metric whose value fields are all null.
 */
fun dailyMetricFromCloudSnapshot(snapshot: JSONObject): DailyMetric? {
    val day = snapshot.optString("day")
    if (!day.matches(Regex("""\d{4}-\d{2}-\d{2}"""))) return null
    if (!cloudSnapshotSourceEligible(snapshot.optString("sourceId"))) return null

    val scores = snapshot.optJSONObject("scores") ?: JSONObject()
    val evidence = snapshot.optJSONObject("evidence") ?: JSONObject()
    // Values are already finite, so roundToInt cannot fail on NaN; for example, a restingHr of
    // 57.5 becomes 58. The "exertion" score is stored as strain.
    return DailyMetric(
        deviceId = "alvovel-cloud",
        day = day,
        totalSleepMin = snapshotNumberOrNull(evidence, "totalSleepMin"),
        restingHr = snapshotNumberOrNull(evidence, "restingHr")?.roundToInt(),
        avgHrv = snapshotNumberOrNull(evidence, "avgHrv"),
        recovery = snapshotScoreOrNull(scores, "recovery"),
        strain = snapshotScoreOrNull(scores, "exertion"),
        spo2Pct = snapshotNumberOrNull(evidence, "spo2Pct"),
        skinTempDevC = snapshotNumberOrNull(evidence, "skinTempDevC"),
        respRateBpm = snapshotNumberOrNull(evidence, "respRateBpm"),
        steps = snapshotNumberOrNull(evidence, "steps")?.roundToInt(),
        activeKcalEst = snapshotNumberOrNull(evidence, "activeKcalEst"),
        activeMinutes = snapshotNumberOrNull(evidence, "activeMinutes")?.roundToInt(),
        zoneMinutes = snapshotNumberOrNull(evidence, "zoneMinutes")?.roundToInt(),
        exerciseCount = snapshotNumberOrNull(evidence, "exerciseCount")?.roundToInt(),
    )
}

private fun snapshotNumberOrNull(json: JSONObject, key: String): Double? =
    if (json.has(key) && !json.isNull(key)) json.optDouble(key).takeIf(Double::isFinite) else null

private fun snapshotScoreOrNull(json: JSONObject, key: String): Double? =
    if (json.has(key) && !json.isNull(key)) json.optDouble(key).takeIf(Double::isFinite) else null

/**
 * Null, empty and whitespace-only ids are rejected before the base source is looked up among the
 * active sources.
 */
fun cloudSnapshotSourceEligible(sourceId: String?): Boolean {
    val value = sourceId?.trim().orEmpty()
    if (value.isBlank()) return false
    return BodySourceIds.baseSource(value) in BodySourceCatalog.activeAndroidV1Sources
}

// Restores once per interval for the same account, unless forced or the account changed.
fun shouldAttemptCloudRestore(
    currentUid: String,
    lastUid: String?,
    nowMs: Long,
    lastRestoreMs: Long,
    force: Boolean,
): Boolean = when {
    // Order matters here: a blank uid blocks the restore even when forced. With the same uid and
    // no force, a restore done six days earlier gives 518,400,000 < 604,800,000, so the result is
    // false.
    currentUid.isBlank() -> false
    force -> true
    // On a first run, lastUid is null and the restore proceeds. A different account also proceeds
    // regardless of when the last restore happened.
    currentUid != lastUid -> true
    else -> nowMs - lastRestoreMs >= AlvovelCloudRestore.MIN_RESTORE_INTERVAL_MS
}
