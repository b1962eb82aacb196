/*
 * Syncs lifestyle timeline events both ways with the cloud account. syncIfEnabled, holding a mutex
 * it shares with deleteAllMemory, first queues up to ten years of local history once per account.
 * It then drains the local outbox in up to eight batches of at most 50 rows, sending UPSERT
 * payloads and DELETE ids; it acknowledges rows on success and reschedules them with backoff on
 * failure. Finally it pages remote changes from a per-account cursor in preferences and applies
 * them, skipping ids that still have pending outbox rows. deleteAllMemory clears the cloud and
 * local timelines and resets that cursor and the backfill flag.
 */
package app.alvovel.cloud

import android.content.Context
import android.util.Log
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.TimelineOutboxRow
import app.alvovel.data.WhoopRepository
import app.alvovel.ui.TransformationStore
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Doubles from one minute per attempt and caps at 360 minutes: attempt 1 gives 60_000 ms, attempt
 * 4 gives 480_000 ms, attempt 9 gives 256 minutes, and attempt 10 gives min(512, 360) = 360
 * minutes. Attempts below 1 count as 1, and attempts above 10 count as 10.
 */
internal fun timelineRetryDelayMs(attempt: Int): Long =
    60_000L * minOf(1L shl (attempt.coerceIn(1, 10) - 1), 360L)

internal object LongitudinalTimelineSync {
    private const val PREFS = "alvovel_longitudinal_timeline_sync"
    private const val TAG = "AlvovelTimelineSync"
    private const val BACKFILL_SCHEMA = 1
    private const val BACKFILL_YEARS = 10L
    // Caps both the outbox batches and the remote pages handled per run.
    private const val MAX_BATCHES_PER_RUN = 8
    private val mutex = Mutex()

    suspend fun syncIfEnabled(
        context: Context,
        repository: WhoopRepository,
        force: Boolean = false,
    ): TimelineSyncResult = mutex.withLock {
        val appContext = context.applicationContext
        val cloud = AlvovelCloudAccount.current(appContext)
        val stored = TransformationStore.from(appContext).load()
        // Needs cloud learning enabled in the stored settings and a configured, verified account;
        // otherwise only the pending count is reported.
        if (stored == null || !stored.cloudLearningEnabled ||
            !AlvovelCloudAccount.configured || cloud == null || !cloud.emailVerified) {
            return@withLock TimelineSyncResult(false, pending = repository.timelineOutboxCount())
        }
        // Seeding runs before the drain, so backfilled rows can go out in this same run.
        val seeded = seedLocalHistoryIfNeeded(appContext, repository, cloud.uid)
        var uploaded = 0
        var deleted = 0
        var deferred = 0
        for (batch in 0 until MAX_BATCHES_PER_RUN) {
            val now = System.currentTimeMillis()
            // With force, the largest possible time is passed, so no scheduled retry time can be
            // later than it.
            val ready = repository.readyTimelineOutbox(
                nowMs = if (force) Long.MAX_VALUE else now,
                limit = 50,
            )
            // Nothing left to send; stop early.
            if (ready.isEmpty()) break
            val uploads = ready.filter { it.operation == "UPSERT" }
            val deletes = ready.filter { it.operation == "DELETE" }
            // Rows with no payload or an undecodable one drop out of the upload list here.
            val decoded = uploads.mapNotNull { row ->
                row.payloadJson?.let { LifestyleEventStore(repository).decode(it) }
                    ?.let { row to it }
            }
            // Rows whose payload cannot be decoded are pushed back by a day.
            uploads.filter { row -> decoded.none { it.first.eventId == row.eventId } }.forEach { row ->
                repository.deferTimelineOutbox(row, now + 86_400_000L, "Invalid local timeline payload")
                // Undecodable rows get a flat one-day delay instead of the backoff used for failed
                // requests.
                deferred += 1
            }
            if (decoded.isNotEmpty()) {
                // All decoded events of the batch go in one request, so a failure defers every one
                // of them.
                AlvovelCloudAccount.uploadTimelineEvents(appContext, decoded.map { it.second })
                    .onSuccess {
                        // Only rows the repository confirms as acknowledged are counted.
                        decoded.forEach { (row, _) ->
                            if (repository.acknowledgeTimelineOutbox(row)) uploaded += 1
                        }
                    }
                    .onFailure { error ->
                        decoded.forEach { (row, _) ->
                            if (defer(repository, row, now, error.message ?: "Timeline upload failed")) {
                                deferred += 1
                            }
                        }
                    }
            }
            if (deletes.isNotEmpty()) {
                // Deletions send only event ids.
                AlvovelCloudAccount.deleteTimelineEvents(appContext, deletes.map(TimelineOutboxRow::eventId))
                    .onSuccess {
                        deletes.forEach { row ->
                            if (repository.acknowledgeTimelineOutbox(row)) deleted += 1
                        }
                    }
                    .onFailure { error ->
                        deletes.forEach { row ->
                            if (defer(repository, row, now, error.message ?: "Timeline deletion failed")) {
                                deferred += 1
                            }
                        }
                    }
            }
        }
        // The pull runs even when uploads failed; ids still in the outbox are skipped there.
        val (restored, removed) = pullRemoteChanges(appContext, repository, cloud.uid)
        val result = TimelineSyncResult(
            true, seeded, uploaded, deleted, deferred, restored, removed,
            repository.timelineOutboxCount(),
        )
        Log.d(TAG, "seeded=${result.seeded} uploaded=${result.uploaded} deleted=${result.deleted} " +
            "deferred=${result.deferred} restored=${result.restored} removed=${result.removed} " +
            "pending=${result.pending}")
        result
    }

    // Deletes the cloud timeline first when the account is usable, and only then clears local
    // events and the outbox. If the cloud call fails, getOrThrow stops before any local data is
    // removed, and the error comes back as a failed Result. Without a usable account the cursor
    // becomes 0.
    suspend fun deleteAllMemory(
        context: Context,
        repository: WhoopRepository,
    ): Result<Unit> = mutex.withLock {
        runCatching<Unit> {
            val appContext = context.applicationContext
            val cloud = AlvovelCloudAccount.current(appContext)
            val cursor = if (AlvovelCloudAccount.configured && cloud?.emailVerified == true) {
                AlvovelCloudAccount.deleteCloudTimeline(appContext).getOrThrow()
            } else 0L
            LifestyleEventStore(repository).clearAll()
            repository.clearTimelineOutbox()
            // Marking backfill done stops the next sync from re-queuing history that was just
            // cleared, and storing the server's cursor makes the next pull start from it. A
            // negative cursor is stored as 0.
            cloud?.let {
                appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putLong("cursor_${it.uid}", cursor.coerceAtLeast(0))
                    .putBoolean("backfill_${it.uid}_v$BACKFILL_SCHEMA", true).apply()
            }
        }
    }

    // Runs once per account and BACKFILL_SCHEMA, queuing every local event from ten years ago
    // through the end of today. The flag is written only after every event is queued, so an
    // exception part-way leaves it unset and the next run queues from the start again.
    private suspend fun seedLocalHistoryIfNeeded(
        context: Context,
        repository: WhoopRepository,
        uid: String,
    ): Int {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val key = "backfill_${uid}_v$BACKFILL_SCHEMA"
        if (prefs.getBoolean(key, false)) return 0
        val store = LifestyleEventStore(repository)
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        var cursor = today.minusYears(BACKFILL_YEARS).atStartOfDay(zone).toEpochSecond()
        val exclusiveEnd = today.plusDays(1).atStartOfDay(zone).toEpochSecond()
        // Query local history one calendar year at a time.
        val queries = buildList {
            // Each range is inclusive at both ends, and the next range starts one second later. A
            // range starting at midnight ends at 23:59:59 on the day before the same date a year
            // later; the last range is clipped to 23:59:59 today.
            while (cursor < exclusiveEnd) {
                val yearEnd = Instant.ofEpochSecond(cursor).atZone(zone).toLocalDate()
                    .plusYears(1).atStartOfDay(zone).toEpochSecond()
                add(cursor to minOf(exclusiveEnd - 1, yearEnd - 1))
                cursor = minOf(exclusiveEnd - 1, yearEnd - 1) + 1
            }
        }
        var count = 0
        queries.forEach { (start, end) ->
            store.events(start, end).forEach { event ->
                store.enqueueBackfill(event)
                count += 1
            }
        }
        prefs.edit().putBoolean(key, true).apply()
        return count
    }

    // Backoff uses the next attempt number, so a row with attemptCount 0 waits 1 minute and one
    // with attemptCount 2 waits 4 minutes.
    private suspend fun defer(
        repository: WhoopRepository,
        row: TimelineOutboxRow,
        nowMs: Long,
        message: String,
    ): Boolean = repository.deferTimelineOutbox(
        row = row,
        nextAttemptAtMs = nowMs + timelineRetryDelayMs(row.attemptCount + 1),
        error = message,
    )

    // Pages through changes since the stored cursor. A download failure returns the counts so far
    // and keeps whatever cursor was saved for earlier pages.
    private suspend fun pullRemoteChanges(
        context: Context,
        repository: WhoopRepository,
        uid: String,
    ): Pair<Int, Int> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val cursorKey = "cursor_$uid"
        // A negative stored cursor is treated as 0.
        var cursor = prefs.getLong(cursorKey, 0L).coerceAtLeast(0L)
        var restored = 0
        var removed = 0
        val store = LifestyleEventStore(repository)
        for (attempt in 0 until MAX_BATCHES_PER_RUN) {
            val page = AlvovelCloudAccount.downloadTimelineChanges(context, cursor).getOrElse { error ->
                Log.d(TAG, "Timeline restore deferred: ${error.message}")
                return restored to removed
            }
            val events = page.optJSONArray("events")
            for (index in 0 until (events?.length() ?: 0)) {
                val item = events?.optJSONObject(index) ?: continue
                // A reset wipes local memory and any pending outbox rows.
                if (item.optBoolean("reset")) {
                    // Later items on the same page are still applied after the reset.
                    store.clearAll()
                    repository.clearTimelineOutbox()
                    continue
                }
                val id = item.optString("id").takeIf(String::isNotBlank) ?: continue
                // Local pending changes win over remote ones.
                if (repository.timelineOutbox(id) != null) continue
                // The event time is used as both bounds of the removal. It defaults to 1 and is
                // clamped to at least 1.
                val revision = item.optLong("occurredAtEpochSec", 1L).coerceAtLeast(1L)
                if (item.optBoolean("deleted")) {
                    store.removeFromCloud(id, fromEpochSec = revision, toEpochSec = revision)
                    removed += 1
                } else {
                    // Items that cannot be decoded are skipped and not counted.
                    store.decode(item.toString())?.let { event ->
                        store.restore(event)
                        restored += 1
                    }
                }
            }
            // The cursor never moves backward. It is saved after each page, so pages already
            // applied are not fetched again after a later failure.
            val next = page.optLong("nextRevision", cursor).coerceAtLeast(cursor)
            prefs.edit().putLong(cursorKey, next).apply()
            // Stops when the server reports no more pages or the cursor did not advance, which
            // keeps the same page from being fetched again and again.
            if (!page.optBoolean("hasMore") || next == cursor) break
            cursor = next
        }
        return restored to removed
    }
}
