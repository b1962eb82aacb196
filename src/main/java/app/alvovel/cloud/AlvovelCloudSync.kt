/*
 * Decides whether the newest body day is complete and has changed enough to send. It builds a
 * hashed JSON snapshot of that day's scores, evidence, baseline features and main sleep interval,
 * and uploads it through AlvovelCloudAccount. syncIfNeeded drives the flow under one Mutex, so
 * calls in this process run one at a time, and the top-level predicates gate readiness, parity
 * refresh and throttling. Shared preferences keep last_attempt, last_hash and last_success, and
 * the input hash decides whether a repeat upload is skipped. A returned server snapshot with a
 * modelVersion at least the local one is written back to the repository under the alvovel-cloud
 * device id.
 */
package app.alvovel.cloud

import app.alvovel.data.DailyMetric
import android.content.Context
import android.util.Log
import app.alvovel.analytics.BaselineState
import app.alvovel.analytics.Baselines
import app.alvovel.analytics.StrainScorer
import app.alvovel.data.MetricSeriesRow
import app.alvovel.data.SleepSession
import app.alvovel.data.WhoopRepository
import java.security.MessageDigest
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.roundToInt
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * True only when recovery, strain, sleep score and HRV are all present and finite, and total sleep
 * minutes and resting HR are both above zero. A null day gives false, and so does a day with
 * totalSleepMin 0.0, even if every score exists.
 */
internal fun settledCloudBundleReady(day: DailyMetric?, sleepScore: Double?): Boolean =
    day?.recovery?.takeIf { it.isFinite() } != null &&
        day.strain?.takeIf { it.isFinite() } != null &&
        sleepScore?.takeIf { it.isFinite() } != null &&
        (day.totalSleepMin ?: 0.0) > 0 &&
        day.avgHrv?.takeIf { it.isFinite() } != null &&
        (day.restingHr ?: 0) > 0

/**
 * Parity is stale when nothing is stored, or when either the client or the server model version
 * differs from the expected one. A stale record is retried at most once per 60 seconds. For
 * example, a last attempt at 100_000 ms with now at 150_000 ms gives false.
 */
internal fun cloudParityRefreshDue(
    parity: AlvovelCloudParity?,
    expectedModelVersion: Int,
    nowMs: Long,
    lastAttemptMs: Long,
): Boolean {
    val stale = parity == null ||
        parity.clientModelVersion != expectedModelVersion ||
        parity.modelVersion != expectedModelVersion
    return stale && nowMs - lastAttemptMs >= 60_000L
}

/**
 * Requires a session and a changed hash; sameHash true blocks even a forced call. After that,
 * force skips the throttle; otherwise at least 900_000 ms (15 minutes) must have passed since the
 * last attempt.
 */
internal fun shouldAttemptCloudSync(
    hasSession: Boolean,
    sameHash: Boolean,
    nowMs: Long,
    lastAttemptMs: Long,
    force: Boolean,
): Boolean = hasSession && !sameHash && (force || nowMs - lastAttemptMs >= 15L * 60L * 1000L)

/** Uploads a snapshot of the latest settled day and stores the server-scored result locally. */
object AlvovelCloudSync {
    private const val TAG = "AlvovelCloudSync"
    private const val PREFS = "alvovel_cloud_sync"
    // Same 15-minute window that shouldAttemptCloudSync hard-codes as a literal, so a change to
    // one must be matched in the other.
    const val MIN_ATTEMPT_INTERVAL_MS = 15 * 60 * 1000L
    // Same 60-second window that cloudParityRefreshDue hard-codes as a literal.
    const val PARITY_REFRESH_RETRY_MS = 60 * 1000L
    // Sent in every payload, placed first in the hashed string, matched by parity, and used as the
    // minimum server modelVersion accepted for local storage.
    private const val MODEL_VERSION = 9
    private val mutex = Mutex()

    // Returns true only after a successful upload; every gate, skip or upload failure returns
    // false. Holding the mutex for the whole run keeps two callers from both passing the hash
    // check and uploading the same snapshot.
    suspend fun syncIfNeeded(
        context: Context,
        repository: WhoopRepository,
        force: Boolean = false,
    ): Boolean = mutex.withLock {
        val session = AlvovelCloudAccount.current(context)
        // The account must be configured, signed in and email-verified before anything is read.
        if (!AlvovelCloudAccount.configured || session == null || !session.emailVerified) return false

        // Sorting by the day string and taking the last entry picks the newest day, because day
        // keys use the yyyy-MM-dd form that sorts by date; an empty list ends the sync.
        val sorted = repository.bodyDays().sortedBy { it.day }
        val day = sorted.lastOrNull() ?: return false
        if (!cloudSnapshotSourceEligible(day.deviceId)) return false
        // The sleep score comes from the sleep_performance series under the fixed source
        // alvovel-body, not under the day's deviceId, and must match the exact day.
        val performance = repository
            .resolvedSeries("sleep_performance", "alvovel-body", day.day, day.day)
            .values
            .firstOrNull { it.first == day.day }
            ?.second
        // Nothing is sent until every score input for the day has settled.
        if (!settledCloudBundleReady(day, performance)) return false
        // Only earlier days from the same device feed the baselines, so days from another device
        // never mix in.
        val history = sorted.filter { it.day < day.day && it.deviceId == day.deviceId }
        // Each sleep component score is read from the day's own device source, unlike the
        // performance score above.
        val sleepDuration = latestSeriesValue(
            repository,
            day.deviceId,
            day.day,
            "sleep_duration_score",
        )
        val sleepContinuity = latestSeriesValue(
            repository,
            day.deviceId,
            day.day,
            "sleep_continuity_score",
        )
        val sleepFragmentation = latestSeriesValue(
            repository,
            day.deviceId,
            day.day,
            "sleep_fragmentation_score",
        )
        val sleepArchitecture = latestSeriesValue(
            repository,
            day.deviceId,
            day.day,
            "sleep_architecture_score",
        )
        val sleepRegularity = latestSeriesValue(
            repository,
            day.deviceId,
            day.day,
            "sleep_regularity_score",
        )
        val features = scoreFeatures(
            day = day,
            history = history,
            sleepDuration = sleepDuration,
            sleepContinuity = sleepContinuity,
            sleepFragmentation = sleepFragmentation,
            sleepArchitecture = sleepArchitecture,
            sleepRegularity = sleepRegularity,
        )
        // Picks the main sleep that ends inside this day's 04:00-to-04:00 window.
        val sleepInterval = cloudSleepInterval(repository, day.day)
        val payload = snapshot(
            day = day,
            sleepScore = performance,
            features = features,
            sleepInterval = sleepInterval,
        )
        // The hash covers the model version, source, day, every score input, the sleep interval
        // and the features, so a change in any of them makes a new upload due.
        val inputHash = payload.getString("inputHash")
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val parityDue = cloudParityRefreshDue(
            parity = AlvovelCloudParityStore.read(context),
            expectedModelVersion = MODEL_VERSION,
            nowMs = now,
            lastAttemptMs = prefs.getLong("last_attempt", 0L),
        )
        // A due parity refresh counts both as a changed hash and as force, so it bypasses the
        // same-hash check and the 15-minute throttle; cloudParityRefreshDue still limits it to
        // once per minute.
        val unchanged = prefs.getString("last_hash", null) == inputHash && !parityDue
        // hasSession is passed as true because the session was already checked above.
        if (!shouldAttemptCloudSync(true, unchanged, now, prefs.getLong("last_attempt", 0L), force || parityDue)) {
            return false
        }

        // last_attempt is stored before the upload, so a failing request still throttles the next
        // try.
        prefs.edit().putLong("last_attempt", now).apply()
        val response = AlvovelCloudAccount.uploadSnapshot(context, payload)
        // On failure last_hash stays unchanged, so the same snapshot is tried again once the
        // throttle allows. The return is non-local and exits syncIfNeeded.
        response.onFailure { failure ->
            Log.d(TAG, "Cloud snapshot deferred: ${failure.message}")
            return false
        }
        // A response with no snapshot object still counts as success: the hash is recorded and
        // true is returned.
        response.getOrNull()?.optJSONObject("snapshot")?.let { serverSnapshot ->
            AlvovelCloudParityStore.save(context, payload, serverSnapshot)
            if (serverSnapshot.optInt("modelVersion", 0) >= MODEL_VERSION) {
                persistServerSnapshot(repository, serverSnapshot)
            }
        }
        // The hash is recorded only after success, so an unchanged day is skipped until parity
        // goes stale or the inputs change.
        prefs.edit()
            .putString("last_hash", inputHash)
            .putLong("last_success", now)
            .apply()
        return true
    }

    // Returns the value recorded for exactly this day from the given source, or null. No earlier
    // day is used as a fallback.
    private suspend fun latestSeriesValue(
        repository: WhoopRepository,
        source: String,
        day: String,
        metric: String,
    ): Double? = repository
        .resolvedSeries(metric, source, day, day)
        .values
        .firstOrNull { it.first == day }?.second

    // Builds the upload payload and its inputHash, which is SHA-256 over a pipe-joined canonical
    // string, encoded as lowercase hex.
    internal fun snapshot(
        day: DailyMetric,
        sleepScore: Double?,
        features: JSONObject? = null,
        sleepInterval: CloudSleepInterval? = null,
    ): JSONObject {
        // Field order is part of the hash. Reordering or adding a field changes every hash and
        // makes all days due for upload again; nulls are written as "-", and doubles use toString,
        // so 55.0 appears as "55.0".
        val canonical = buildString {
            append(MODEL_VERSION).append('|')
            append(day.deviceId).append('|')
            append(day.day).append('|')
            // These four numbers match the componentModelVersions sent below (recovery 2, sleep 4,
            // exertion 2, capacity 3), so keep both in step.
            append("2|4|2|3")
            listOf(
                day.recovery,
                sleepScore,
                day.strain,
                day.totalSleepMin,
                day.restingHr,
                day.avgHrv,
                day.respRateBpm,
                day.spo2Pct,
                day.skinTempDevC,
                day.steps,
                day.activeMinutes,
                day.zoneMinutes,
                day.activeKcalEst,
                day.exerciseCount,
            ).forEach { append('|').append(it ?: "-") }
            // The sleep interval and features are hashed after the score inputs.
            append('|').append(sleepInterval?.startEpochSec?.toString() ?: "-")
            append('|').append(sleepInterval?.endEpochSec?.toString() ?: "-")
            append('|').append(features?.toString() ?: "-")
        }
        // Kotlin's toByteArray encodes as UTF-8 by default.
        val bytes = MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray())
        // Each byte, negative ones included, becomes exactly two hex digits, giving a 64-character
        // hash.
        val hash = bytes.joinToString("") { "%02x".format(it) }
        // Nulls are stored as JSONObject.NULL, so every key is present in the payload.
        return JSONObject()
            .put("schemaVersion", 1)
            .put("modelVersion", MODEL_VERSION)
            .put(
                "componentModelVersions",
                JSONObject().put("recovery", 2).put("sleep", 4).put("exertion", 2).put("capacity", 3),
            )
            .put("day", day.day)
            .put("sourceId", day.deviceId)
            .put("inputHash", hash)
            .put(
                "scores",
                JSONObject()
                    .putNullable("recovery", day.recovery)
                    .putNullable("sleep", sleepScore)
                    .putNullable("exertion", day.strain),
            )
            .put(
                "evidence",
                JSONObject()
                    .putNullable("totalSleepMin", day.totalSleepMin)
                    .putNullable("restingHr", day.restingHr)
                    .putNullable("avgHrv", day.avgHrv)
                    .putNullable("respRateBpm", day.respRateBpm)
                    .putNullable("spo2Pct", day.spo2Pct)
                    .putNullable("skinTempDevC", day.skinTempDevC)
                    .putNullable("steps", day.steps)
                    .putNullable("activeMinutes", day.activeMinutes)
                    .putNullable("zoneMinutes", day.zoneMinutes)
                    .putNullable("activeKcalEst", day.activeKcalEst)
                    .putNullable("exerciseCount", day.exerciseCount)
                    .putNullable("sleepStartEpochSec", sleepInterval?.startEpochSec)
                    .putNullable("sleepEndEpochSec", sleepInterval?.endEpochSec),
            )
            .put("features", features ?: JSONObject.NULL)
    }

    // Considers sessions ending between 04:00 on the day and one second before 04:00 on the next
    // day, in the given zone; an unparsable day key gives null. Sessions with a non-positive
    // length or longer than 24 hours are dropped. The longest remaining session wins, and a tie
    // goes to the later end.
    private suspend fun cloudSleepInterval(
        repository: WhoopRepository,
        dayKey: String,
        zone: ZoneId = ZoneId.systemDefault(),
    ): CloudSleepInterval? {
        val day = runCatching { LocalDate.parse(dayKey) }.getOrNull() ?: return null
        val windowStart = day.atTime(4, 0).atZone(zone).toEpochSecond()
        val windowEnd =
            day.plusDays(1).atTime(4, 0).atZone(zone).toEpochSecond() - 1L
        return repository
            .bodySleepSessionsEnding(windowStart, windowEnd)
            .asSequence()
            .filter { session ->
                session.endTs > session.startTs &&
                    session.endTs - session.startTs <= MAX_CLOUD_SLEEP_INTERVAL_SEC
            }
            .maxWithOrNull(
                compareBy<SleepSession> { it.endTs - it.startTs }.thenBy { it.endTs },
            )
            ?.let { CloudSleepInterval(startEpochSec = it.startTs, endEpochSec = it.endTs) }
    }

    // Combines today's raw recovery inputs with baselines folded from prior days, the five sleep
    // component scores, and exertion converted by StrainScorer.strainToTrimp, into nested
    // recovery, sleep and exertion objects. Missing values become JSON null.
    internal fun scoreFeatures(
        day: DailyMetric,
        history: List<DailyMetric>,
        sleepDuration: Double?,
        sleepContinuity: Double?,
        sleepFragmentation: Double?,
        sleepArchitecture: Double?,
        sleepRegularity: Double?,
    ): JSONObject {
        // Each baseline uses its own config and gets one possibly-null value per prior day, in the
        // ascending day order syncIfNeeded supplies.
        val hrv = Baselines.foldHistory(history.map { it.avgHrv }, Baselines.hrvCfg)
        val rhr = Baselines.foldHistory(history.map { it.restingHr?.toDouble() }, Baselines.restingHRCfg)
        val respiration = Baselines.foldHistory(history.map { it.respRateBpm }, Baselines.respCfg)
        val recovery = JSONObject()
            .putNullable("hrv", day.avgHrv)
            .putNullable("rhr", day.restingHr)
            .putNullable("respiration", day.respRateBpm)
            .putNullable("skinTempDevC", day.skinTempDevC)
            .put("hrvBaseline", hrv.toJson())
            .put("rhrBaseline", rhr.toJson())
            .put("respirationBaseline", respiration.toJson())
        val sleep = JSONObject()
            .putNullable("duration", sleepDuration)
            .putNullable("continuity", sleepContinuity)
            .putNullable("fragmentation", sleepFragmentation)
            .putNullable("architecture", sleepArchitecture)
            .putNullable("regularity", sleepRegularity)
        // Non-finite or negative strain is left out.
        val edwardsWeightedMinutes = day.strain
            ?.takeIf { it.isFinite() && it >= 0.0 }
            ?.let(StrainScorer::strainToTrimp)
        val exertion = JSONObject()
            .putNullable("edwardsWeightedMinutes", edwardsWeightedMinutes)
        return JSONObject().put("recovery", recovery).put("sleep", sleep).put("exertion", exertion)
    }

    // The baseline value is exported under the key "mean".
    private fun BaselineState.toJson(): JSONObject = JSONObject()
        .put("mean", baseline)
        .put("spread", spread)
        .put("nValid", nValid)
        .put("usable", usable)

    // JSONObject.put with a null value removes the key, so NULL is used to keep the key present
    // with an explicit null.
    private fun JSONObject.putNullable(key: String, value: Any?): JSONObject = put(
        key,
        value ?: JSONObject.NULL,
    )

    // Checks the snapshot's source, day format and scores object, then writes a device row, a
    // daily metric row, an optional sleep session and an optional sleep_performance row, all under
    // alvovel-cloud. A missing evidence object is treated as empty, which leaves those fields
    // null.
    private suspend fun persistServerSnapshot(
        repository: WhoopRepository,
        snapshot: JSONObject,
    ) {
        if (!cloudSnapshotSourceEligible(snapshot.optString("sourceId"))) return
        val day = snapshot.optString("day")
        // An absent day reads as an empty string and fails this pattern.
        if (!Regex("\\d{4}-\\d{2}-\\d{2}").matches(day)) return
        val scores = snapshot.optJSONObject("scores") ?: return
        val evidence = snapshot.optJSONObject("evidence") ?: JSONObject()

        // The device row is written before the metrics that refer to "alvovel-cloud".
        repository.upsertDevice("alvovel-cloud", null, "Alvovel server model")
        // Integer fields are rounded from doubles, so restingHr 54.6 becomes 55. numberOrNull has
        // already dropped NaN, which roundToInt cannot round.
        repository.upsertDailyMetrics(
            listOf(
                DailyMetric(
                    deviceId = "alvovel-cloud",
                    day = day,
                    totalSleepMin = evidence.numberOrNull("totalSleepMin"),
                    restingHr = evidence.numberOrNull("restingHr")?.roundToInt(),
                    avgHrv = evidence.numberOrNull("avgHrv"),
                    recovery = scores.numberOrNull("recovery"),
                    strain = scores.numberOrNull("exertion"),
                    exerciseCount = evidence.numberOrNull("exerciseCount")?.roundToInt(),
                    spo2Pct = evidence.numberOrNull("spo2Pct"),
                    skinTempDevC = evidence.numberOrNull("skinTempDevC"),
                    respRateBpm = evidence.numberOrNull("respRateBpm"),
                    steps = evidence.numberOrNull("steps")?.roundToInt(),
                    activeKcalEst = evidence.numberOrNull("activeKcalEst"),
                    activeMinutes = evidence.numberOrNull("activeMinutes")?.roundToInt(),
                    zoneMinutes = evidence.numberOrNull("zoneMinutes")?.roundToInt(),
                ),
            ),
        )
        // A session is stored only when both epoch fields are present and form an accepted
        // interval.
        evidence.sleepIntervalOrNull()?.let { interval ->
            repository.upsertSleepSessions(
                listOf(
                    SleepSession(
                        deviceId = "alvovel-cloud",
                        startTs = interval.startEpochSec,
                        endTs = interval.endEpochSec,
                    ),
                ),
            )
        }
        // A sleep_performance row is written only when the server sent a finite sleep score.
        scores.numberOrNull("sleep")?.let { sleep ->
            repository.upsertMetricSeries(
                listOf(
                    MetricSeriesRow(
                        deviceId = "alvovel-cloud",
                        day = day,
                        key = "sleep_performance",
                        value = sleep,
                    ),
                ),
            )
        }
    }

    // Absent keys, explicit nulls and non-finite numbers give null. optDouble yields NaN for a
    // value it cannot read as a number, so such values also become null.
    private fun JSONObject.numberOrNull(key: String): Double? {
        if (!has(key) || isNull(key)) return null
        return optDouble(key).takeUnless { it.isInfinite() || it.isNaN() }
    }

    // toLong truncates toward zero, so 1.9 becomes 1. The interval is dropped unless its isValid
    // check passes.
    private fun JSONObject.sleepIntervalOrNull(): CloudSleepInterval? {
        val start = numberOrNull("sleepStartEpochSec") ?: return null
        val end = numberOrNull("sleepEndEpochSec") ?: return null
        return CloudSleepInterval(
            startEpochSec = start.toLong(),
            endEpochSec = end.toLong(),
        ).takeIf { it.isValid }
    }

    // Upper bound on the length of a local session accepted for upload: 86_400 seconds.
    private const val MAX_CLOUD_SLEEP_INTERVAL_SEC = 24L * 60L * 60L
}
