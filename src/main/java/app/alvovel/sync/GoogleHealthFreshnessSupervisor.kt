/*
 * Decides after each sync whether today's Google Health row is complete and, if it is not,
 * schedules a bounded series of delayed catch-up syncs. audit works out which signals the source
 * supports from earlier days and which of today's signals are missing. onSyncFinished runs audit,
 * classifies any failure text, saves a status to shared preferences, and then enqueues or cancels
 * one unique WorkManager job. shouldAttemptNow reads that saved status to decide whether another
 * attempt is due. The attempt counter carries across calls and starts again at 1 whenever the day
 * or epoch start changes.
 */
package app.alvovel.sync

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.alvovel.data.DailyMetric
import java.time.LocalDate
import java.time.LocalTime
import java.util.concurrent.TimeUnit

/**
 * Keeps Google Health completion bounded without polling the API all day. A row is
 * complete only when every signal actually provided by the connected Google source
 * is present; unsupported signals are not retried.
 */
object GoogleHealthFreshnessSupervisor {
    /**
     * Serves both as the unique work name and as the request tag, so cancelUniqueWork and
     * enqueueUniqueWork always target the same single catch-up job.
     */
    private const val UNIQUE_CATCH_UP = "alvovel-google-health-morning-catch-up"
    private const val PREFS = "alvovel_google_health_freshness"
    private const val TAG = "AlvovelGoogleFreshness"
    private const val HISTORY_DAYS = 21
    private const val MIN_CAPABILITY_DAYS = 3
    /**
     * Indexed by attempt minus one in onSyncFinished. For example, the third attempt waits 5
     * minutes, and a seventh attempt runs past the list and stops retrying.
     */
    private val coreDelaysMinutes = listOf(1L, 2L, 5L, 10L, 20L, 30L)
    private val optionalDelaysMinutes = listOf(3L, 10L, 30L)
    /**
     * shouldAttemptNow caps attempts with these counts, while onSyncFinished caps them with the
     * delay list sizes, so each count must match its list's length.
     */
    private const val MAX_CORE_ATTEMPTS = 6
    private const val MAX_OPTIONAL_ATTEMPTS = 3
    /**
     * Every catch-up request scheduled here carries this key set to true in its input data.
     */
    const val WORK_KEY_GOOGLE_ONLY = "google_catch_up_only"

    fun audit(
        rows: List<DailyMetric>,
        today: String = LocalDate.now().toString(),
        localHour: Int = LocalTime.now().hour,
        epochStartDay: String? = null,
    ): GoogleHealthFreshnessAudit {
        // An epoch start that fails to parse becomes null, which turns off the epoch filter and is
        // what gets stored as the audit's epoch start.
        val active = epochStartDay?.takeIf { runCatching { LocalDate.parse(it) }.isSuccess }
        // Days are compared as strings, which gives chronological order only when rows use the
        // same ISO yyyy-MM-dd form as LocalDate.toString. Today is excluded, and only the latest
        // 21 earlier days are kept.
        val history = rows.asSequence()
            .filter { it.day < today && (active == null || it.day >= active) }
            .sortedBy { it.day }.toList().takeLast(HISTORY_DAYS)
        // A signal counts as supported once it showed up on enough recent days.
        val supported = buildSet {
            // For example, sleep above zero on 3 of those days is enough to mark SLEEP as
            // supported, while 2 such days leaves it unsupported and never retried.
            if (history.count { (it.totalSleepMin ?: 0.0) > 0 } >= MIN_CAPABILITY_DAYS)
                add(GoogleHealthSignal.SLEEP)
            if (history.count { (it.avgHrv ?: 0.0).takeIf(Double::isFinite)?.let { v -> v > 0.0 } == true } >= MIN_CAPABILITY_DAYS)
                add(GoogleHealthSignal.HRV)
            if (history.count { (it.restingHr ?: 0) > 0 } >= MIN_CAPABILITY_DAYS)
                add(GoogleHealthSignal.RESTING_HR)
            if (history.count { (it.respRateBpm ?: 0.0).takeIf(Double::isFinite)?.let { v -> v > 0.0 } == true } >= MIN_CAPABILITY_DAYS)
                add(GoogleHealthSignal.RESPIRATION)
            if (history.count { (it.spo2Pct ?: 0.0).takeIf(Double::isFinite)?.let { v -> v > 0.0 } == true } >= MIN_CAPABILITY_DAYS)
                add(GoogleHealthSignal.SPO2)
            // Skin temperature is a deviation, so any finite value counts, including zero or a
            // negative one.
            if (history.count { (it.skinTempDevC ?: Double.NaN).isFinite() } >= MIN_CAPABILITY_DAYS)
                add(GoogleHealthSignal.TEMPERATURE)
        }
        // Today's row is looked up in all rows, without the epoch filter that history uses.
        val latest = rows.firstOrNull { it.day == today }
        // The range 5..15 includes both ends. Missing sleep is only flagged during these hours,
        // and every other check requires sleep to be present, so outside them a day with no sleep
        // lists nothing missing.
        val morning = localHour in 5..15
        val sleepAcquired = (latest?.totalSleepMin ?: 0.0) > 0.0
        val missingCore = buildSet {
            if (morning && GoogleHealthSignal.SLEEP in supported && !sleepAcquired) add(GoogleHealthSignal.SLEEP)
            if (sleepAcquired && GoogleHealthSignal.HRV in supported &&
                (latest?.avgHrv?.takeIf(Double::isFinite)?.takeIf { it > 0.0 } == null)
            ) add(GoogleHealthSignal.HRV)
            if (sleepAcquired && GoogleHealthSignal.RESTING_HR in supported &&
                (latest?.restingHr ?: 0) <= 0
            ) add(GoogleHealthSignal.RESTING_HR)
        }
        val missingOptional = buildSet {
            if (sleepAcquired && GoogleHealthSignal.RESPIRATION in supported &&
                (latest?.respRateBpm?.takeIf(Double::isFinite)?.takeIf { it > 0.0 } == null)
            ) add(GoogleHealthSignal.RESPIRATION)
            if (sleepAcquired && GoogleHealthSignal.SPO2 in supported &&
                (latest?.spo2Pct?.takeIf(Double::isFinite)?.takeIf { it > 0.0 } == null)
            ) add(GoogleHealthSignal.SPO2)
            if (sleepAcquired && GoogleHealthSignal.TEMPERATURE in supported &&
                (latest?.skinTempDevC?.takeIf(Double::isFinite) == null)
            ) add(GoogleHealthSignal.TEMPERATURE)
        }
        return GoogleHealthFreshnessAudit(today, active, supported, missingCore, missingOptional)
    }

    /**
     * A new day or epoch returns true right away and ignores the stored backoff. Otherwise the cap
     * is the core limit when any core signal is missing and the optional limit otherwise, and the
     * stored next-retry time must have passed.
     */
    fun shouldAttemptNow(context: Context, audit: GoogleHealthFreshnessAudit, nowMs: Long = System.currentTimeMillis()): Boolean {
        if (!audit.needsRetry) return false
        val status = read(context)
        if (status.day != audit.day || status.epochStartDay != audit.epochStartDay) return true
        val max = if (audit.missingCore.isNotEmpty()) MAX_CORE_ATTEMPTS else MAX_OPTIONAL_ATTEMPTS
        return status.attempts < max && nowMs >= status.nextRetryEpochMs
    }

    fun onSyncFinished(
        context: Context,
        rows: List<DailyMetric>,
        apiFailure: String? = null,
        nowMs: Long = System.currentTimeMillis(),
        localHour: Int = LocalTime.now().hour,
        continuingCatchUp: Boolean = false,
        epochStartDay: String? = null,
    ): GoogleHealthFreshnessAudit {
        val result = audit(rows, localHour = localHour, epochStartDay = epochStartDay)
        // Stays null when there is no failure message, so the states below fall back to their
        // defaults.
        val failureState = classifyFailure(apiFailure)
        if (!result.needsRetry) {
            // A failure state takes priority. With no failure, a source that has no supported
            // signals is reported as MONITORING rather than COMPLETE.
            val complete = failureState ?: if (result.supported.isEmpty())
                GoogleHealthFreshnessState.MONITORING else GoogleHealthFreshnessState.COMPLETE
            save(
                context,
                GoogleHealthFreshnessStatus(
                    result.day,
                    result.epochStartDay,
                    complete,
                    lastAuditEpochMs = nowMs,
                    lastApiFailure = apiFailure.orEmpty(),
                ),
            )
            // Cancelling is skipped inside a running catch-up chain, presumably so the worker does
            // not cancel its own unique work.
            if (!continuingCatchUp) WorkManager.getInstance(context).cancelUniqueWork(UNIQUE_CATCH_UP)
            Log.i(TAG, "complete day=${result.day} supported=${result.supported.joinToString { it.wireName }}")
            return result
        }
        val status = read(context)
        // Attempts only accumulate while both the day and the epoch start match the stored status.
        // Any change restarts the count at 1.
        val attempt = if (status.day == result.day && status.epochStartDay == result.epochStartDay) {
            status.attempts + 1
        } else {
            1
        }
        val delays = if (result.missingCore.isNotEmpty()) coreDelaysMinutes else optionalDelaysMinutes
        // For example, with a core signal still missing, the seventh call exceeds the six delays.
        // It saves the final attempt count without a retry time and stops scheduling.
        if (attempt > delays.size) {
            save(
                context,
                GoogleHealthFreshnessStatus(
                    result.day,
                    result.epochStartDay,
                    failureState ?: GoogleHealthFreshnessState.WAITING_FOR_UPSTREAM,
                    attempt,
                    missing = result.missingNames.joinToString(", "),
                    missingCore = result.missingCore.joinToString(", ") { it.wireName },
                    missingOptional = result.missingOptional.joinToString(", ") { it.wireName },
                    lastAuditEpochMs = nowMs,
                    lastApiFailure = apiFailure.orEmpty(),
                ),
            )
            if (!continuingCatchUp) WorkManager.getInstance(context).cancelUniqueWork(UNIQUE_CATCH_UP)
            Log.i(TAG, "retry limit reached day=${result.day} attempts=$attempt missing=${result.missingNames.joinToString()}")
            return result
        }
        // The delay list is chosen fresh on each call, so an attempt count built up under core
        // delays can index the shorter optional list once only optional signals remain.
        val delay = delays[attempt - 1]
        val nextRetry = nowMs + TimeUnit.MINUTES.toMillis(delay)
        val stateAfterFailure = failureState ?: GoogleHealthFreshnessState.WAITING_FOR_UPSTREAM
        save(
            context,
            GoogleHealthFreshnessStatus(
                result.day,
                result.epochStartDay,
                stateAfterFailure,
                attempt,
                nextRetry,
                result.missingNames.joinToString(", "),
                result.missingCore.joinToString(", ") { it.wireName },
                result.missingOptional.joinToString(", ") { it.wireName },
                nowMs,
                apiFailure.orEmpty(),
            ),
        )
        val request = OneTimeWorkRequestBuilder<BodySourceSyncWorker>()
            .setInitialDelay(delay, TimeUnit.MINUTES)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build(),
            )
            .setInputData(workDataOf(WORK_KEY_GOOGLE_ONLY to true))
            .addTag(UNIQUE_CATCH_UP)
            .build()
        // REPLACE cancels any pending catch-up and starts this one. APPEND_OR_REPLACE, used from
        // inside a catch-up run, chains the new request after the current work, or replaces it if
        // that work failed or was cancelled.
        WorkManager.getInstance(context).enqueueUniqueWork(
            UNIQUE_CATCH_UP,
            if (continuingCatchUp) ExistingWorkPolicy.APPEND_OR_REPLACE else ExistingWorkPolicy.REPLACE,
            request,
        )
        // Logs attempt plus one, meaning the number of the attempt that the scheduled run will
        // make.
        Log.i(TAG, "scheduled day=${result.day} attempt=${attempt + 1} delay=${delay}m missing=${result.missingNames.joinToString()}")
        return result
    }

    /**
     * Rebuilds the status from the same keys that save writes, with empty or zero defaults when
     * nothing has been stored yet.
     */
    fun read(context: Context): GoogleHealthFreshnessStatus {
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val missing = p.getString("missing", "").orEmpty()
        val failure = p.getString("last_failure", "").orEmpty()
        val stored = p.getString("state", "").orEmpty()
        // If the stored state string is not recognised, the state is inferred in order: from the
        // saved failure text, then from a non-blank missing list, then from whether any audit was
        // ever recorded.
        val state = GoogleHealthFreshnessState.fromWire(stored)
            ?: classifyFailure(failure)
            ?: when {
                missing.isNotBlank() -> GoogleHealthFreshnessState.WAITING_FOR_UPSTREAM
                p.getLong("last_audit", 0L) > 0L -> GoogleHealthFreshnessState.COMPLETE
                else -> GoogleHealthFreshnessState.MONITORING
            }
        return GoogleHealthFreshnessStatus(
            p.getString("day", "").orEmpty(),
            p.getString("epoch_start", null),
            state,
            p.getInt("attempts", 0),
            p.getLong("next_retry", 0L),
            missing,
            p.getString("missing_core", "").orEmpty(),
            p.getString("missing_optional", "").orEmpty(),
            p.getLong("last_audit", 0L),
            failure,
        )
    }

    /**
     * Matches are case-insensitive substrings, and network phrases are checked first. For example,
     * "Read timed out while reconnecting" returns OFFLINE, and any other non-empty text that
     * matches neither list returns SERVICE_ERROR.
     */
    internal fun classifyFailure(message: String?): GoogleHealthFreshnessState? {
        val text = message?.trim()?.lowercase().orEmpty()
        if (text.isEmpty()) return null
        if (listOf(
                "unable to resolve host",
                "failed to connect",
                "connection refused",
                "network is unreachable",
                "no network",
                "sockettimeout",
                "timed out",
                "timeout",
            ).any(text::contains)
        ) return GoogleHealthFreshnessState.OFFLINE
        if (listOf(
                "sign in again",
                "reconnect",
                "not connected",
                "authorization expired",
                "account session",
                "could not renew the cloud session",
                "connector is not connected",
            ).any(text::contains)
        ) return GoogleHealthFreshnessState.ACCOUNT_ACTION_REQUIRED
        return GoogleHealthFreshnessState.SERVICE_ERROR
    }

    private fun save(context: Context, status: GoogleHealthFreshnessStatus) {
        // apply writes in the background. Putting a null epoch start removes the key, so read
        // later sees its null default.
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("day", status.day)
            .putString("epoch_start", status.epochStartDay)
            .putString("state", status.state.wireValue)
            .putInt("attempts", status.attempts)
            .putLong("next_retry", status.nextRetryEpochMs)
            .putString("missing", status.missing)
            .putString("missing_core", status.missingCore)
            .putString("missing_optional", status.missingOptional)
            .putLong("last_audit", status.lastAuditEpochMs)
            .putString("last_failure", status.lastApiFailure.take(180))
            .apply()
    }
}
