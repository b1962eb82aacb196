/*
 * Keeps the local coach memory state and the cloud account's copy in step, behind a stored switch
 * that defaults to on. syncIfNeeded runs under a shared mutex and applies two gates before
 * uploading: a time throttle and an unchanged-hash check. Attempt times and the last uploaded hash
 * live in one private preferences file, so both gates survive process restarts.
 */
package app.alvovel.cloud

import android.content.Context
import android.util.Log
import app.alvovel.analytics.CoachMemoryStore
import app.alvovel.data.WhoopRepository
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Synchronizes the Coach memory state with the cloud account: throttled uploads,
 * restore by merging the downloaded state, and deletion of the cloud copy.
 */
object CoachCloudContinuity {
    private const val PREFS = "alvovel_coach_cloud"
    private const val MIN_INTERVAL_MS = 15L * 60L * 1_000L
    /**
     * Stops two overlapping syncs from both passing the throttle before either records its
     * attempt.
     */
    private val mutex = Mutex()

    fun enabled(context: Context): Boolean =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean("enabled", true)

    fun setEnabled(context: Context, enabled: Boolean) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean("enabled", enabled).apply()
    }

    suspend fun syncIfNeeded(
        context: Context,
        repository: WhoopRepository,
        force: Boolean = false
    ): Boolean = mutex.withLock {
        if (!enabled(context)) return@withLock false
        val session = AlvovelCloudAccount.current(context)
        if (session == null || !session.emailVerified) return@withLock false
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        // Throttles on the last attempt, not the last success: an attempt 600,000 ms ago is under
        // 900,000, so an unforced call returns false.
        if (!force && now - prefs.getLong("last_attempt", 0L) < MIN_INTERVAL_MS) return@withLock false
        val state = CoachMemoryStore(repository).exportForCloud(now / 1_000L)
        val hash = state.getString("inputHash")
        // The stored hash is null before the first success, so it cannot match and the upload
        // proceeds.
        if (!force && hash == prefs.getString("last_hash", null)) return@withLock false
        // Recorded before uploading, so a failed upload still starts the wait.
        prefs.edit().putLong("last_attempt", now).apply()
        // The hash is saved only on success, so failed state is retried later.
        AlvovelCloudAccount.uploadCoachState(context, state).fold(
            onSuccess = {
                prefs.edit().putString("last_hash", hash).putLong("last_success", now).apply()
                true
            },
            onFailure = {
                Log.d("AlvovelCoachCloud", "Coach continuity deferred: ${it.message}")
                false
            }
        )
    }

    /**
     * Returns 0 when disabled; download or merge errors become a failed Result through getOrThrow
     * inside runCatching.
     */
    suspend fun restore(context: Context, repository: WhoopRepository): Result<Int> = runCatching {
        if (!enabled(context)) return@runCatching 0
        val backup = AlvovelCloudAccount.downloadCoachState(context).getOrThrow()
        CoachMemoryStore(repository)
            .mergeFromCloud(backup.getJSONObject("state"))
    }

    suspend fun delete(context: Context): Result<Unit> =
        AlvovelCloudAccount.deleteCoachState(context)
}
