/*
 * Mirrors locally recorded workouts to the account's cloud timeline as workout events, and
 * restores workouts from it as separate local rows. record and remove stage changes through
 * LifestyleEventStore under the id "workout:<startTs>" and can then run sync. sync holds one mutex
 * for its whole run: it needs a verified session, clears restored rows when the uid changes, seeds
 * local history once per uid, sends the outbox in at most 8 batches of 50, then pages remote
 * changes from a per-uid revision cursor. toEvent and fromEvent convert between WorkoutRow and
 * LifestyleEvent, range-checking each numeric field both ways. The last uid, the backfill markers
 * and the cursors share one SharedPreferences file.
 */
package app.alvovel.cloud

import android.content.Context
import android.util.Log
import app.alvovel.data.BodySourceIds
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.LifestyleEventType
import app.alvovel.data.WhoopRepository
import app.alvovel.data.WorkoutRow
import app.alvovel.data.decodeLifestyleEvent
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object WorkoutCloudContinuity {
    private const val TAG = "AlvovelWorkoutCloud"
    private const val SOURCE = "alvovel-workout-history"
    private const val RESTORED_SOURCE = "alvovel-cloud-workout"
    private const val PREFS = "alvovel_workout_cloud"
    /**
     * Part of the backfill marker key, so raising it makes seeding run again for every uid.
     */
    private const val BACKFILL_SCHEMA = 1
    private const val HISTORY_YEARS = 10L
    /**
     * Caps both the outbox loop and the download loop, so one sync sends at most 8 × 50 outbox
     * rows.
     */
    private const val MAX_BATCHES_PER_RUN = 8
    /**
     * sync holds this for its whole body, so overlapping record, remove and sync calls run one
     * after another; Mutex is not reentrant, so sync must not call itself.
     */
    private val mutex = Mutex()

    suspend fun record(
        context: Context,
        repository: WhoopRepository,
        row: WorkoutRow,
        extraAttributes: Map<String, String> = emptyMap(),
        syncNow: Boolean = true,
    ) {
        // toEvent returns null for rows that are neither eligible nor restored cloud rows, so
        // those are never stored or synced.
        val event = toEvent(row, extraAttributes) ?: return
        // Match stored events within two days either side of the workout.
        LifestyleEventStore(repository).replace(
            event,
            searchFromEpochSec = (row.startTs - 172_800).coerceAtLeast(1L),
            searchToEpochSec = row.endTs + 172_800,
        )
        // force passes Long.MAX_VALUE as the outbox cut-off, so this sync does not wait for retry
        // times.
        if (syncNow) sync(context, repository, force = true)
    }

    suspend fun remove(
        context: Context,
        repository: WhoopRepository,
        row: WorkoutRow,
        syncNow: Boolean = true,
    ) {
        // The id depends only on startTs, so the delete targets whatever event shares this start
        // second.
        if (!canMutateCloud(row)) return
        LifestyleEventStore(repository).requestDelete(
            eventId = eventId(row.startTs),
            startTs = (row.startTs - 172_800).coerceAtLeast(1L),
            endTs = row.endTs + 172_800,
        )
        if (syncNow) sync(context, repository, force = true)
    }

    /**
     * Returns WorkoutCloudSyncResult(false) without touching local data when the cloud isn't
     * configured or there is no verified session.
     */
    suspend fun sync(
        context: Context,
        repository: WhoopRepository,
        force: Boolean = false,
    ): WorkoutCloudSyncResult = mutex.withLock {
        val appContext = context.applicationContext
        val session = AlvovelCloudAccount.current(appContext)
        if (!AlvovelCloudAccount.configured || session == null || !session.emailVerified) {
            return@withLock WorkoutCloudSyncResult(false)
        }
        val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val previousUid = prefs.getString("last_uid", null)
        // A different account signed in: drop workouts restored for the previous one.
        if (!previousUid.isNullOrBlank() && previousUid != session.uid) {
            repository.deleteAllWorkouts("alvovel-cloud")
            // Dropping the new uid's cursor makes the pull start from revision 0 and restore that
            // account's full history.
            prefs.edit().remove("cursor_${session.uid}").apply()
        }
        // Stored on every run so the next account switch is detected.
        prefs.edit().putString("last_uid", session.uid).apply()

        val backfilled = seedLocalHistoryIfNeeded(appContext, repository, session.uid)
        var uploaded = 0
        var deleted = 0
        repeat(MAX_BATCHES_PER_RUN) {
            val now = System.currentTimeMillis()
            val notBefore = if (force) Long.MAX_VALUE else now
            val rows = repository.readyWorkoutTimelineOutbox(notBefore, limit = 50)
            // return@repeat ends only this iteration; the remaining iterations still run and query
            // the outbox again.
            if (rows.isEmpty()) return@repeat

            // Rows with any other operation value are neither acknowledged nor deferred.
            val uploads = rows.filter { it.operation == "UPSERT" }
            val deletes = rows.filter { it.operation == "DELETE" }
            val preparedUploads = uploads.mapNotNull { row ->
                val payload = row.payloadJson ?: return@mapNotNull null
                // Rows with no payload, or one that doesn't decode as an owned workout event, are
                // dropped here.
                row to (decodeOwnedEvent(payload) ?: return@mapNotNull null)
            }
            val preparedIds = preparedUploads.map { (row) -> row.eventId }.toSet()
            // Rows dropped above get a fixed 24-hour delay (86_400_000 ms) instead of
            // timelineRetryDelayMs.
            uploads.filterNot { it.eventId in preparedIds }.forEach { row ->
                repository.deferTimelineOutbox(row, now + 86_400_000, "Invalid workout continuity payload")
            }
            if (preparedUploads.isNotEmpty()) {
                // One call sends the whole batch: on success each row is acknowledged and counted
                // only if acknowledge returns true; on failure every row is deferred using
                // attemptCount + 1.
                AlvovelCloudAccount.uploadTimelineEvents(appContext, preparedUploads.map { it.second }).fold(
                    onSuccess = {
                        preparedUploads.forEach { (row) ->
                            if (repository.acknowledgeTimelineOutbox(row)) uploaded++
                        }
                    },
                    onFailure = { error ->
                        val message = error.message ?: "Workout continuity upload failed"
                        preparedUploads.forEach { (row) ->
                            repository.deferTimelineOutbox(row, now + timelineRetryDelayMs(row.attemptCount + 1), message)
                        }
                    },
                )
            }
            if (deletes.isNotEmpty()) {
                // Deletes are sent by event id in one call, with the same acknowledge-or-defer
                // handling as uploads.
                AlvovelCloudAccount.deleteTimelineEvents(appContext, deletes.map { it.eventId }).fold(
                    onSuccess = {
                        deletes.forEach { row -> if (repository.acknowledgeTimelineOutbox(row)) deleted++ }
                    },
                    onFailure = { error ->
                        val message = error.message ?: "Workout continuity deletion failed"
                        deletes.forEach { row ->
                            repository.deferTimelineOutbox(row, now + timelineRetryDelayMs(row.attemptCount + 1), message)
                        }
                    },
                )
            }
        }

        // Runs even when uploads or deletes failed; the pair is (restored, removed).
        val restored = pullRemoteChanges(appContext, repository, session.uid)
        // Limited to 50 rows, so the pending figure never exceeds 50.
        val pending = repository.readyWorkoutTimelineOutbox(Long.MAX_VALUE, 50).size
        val result = WorkoutCloudSyncResult(
            true,
            seeded = backfilled,
            uploaded = uploaded,
            deleted = deleted,
            restored = restored.first,
            removed = restored.second,
            pending = pending,
        )
        Log.d(
            TAG,
            "seeded=${result.seeded} uploaded=${result.uploaded} deleted=${result.deleted} " +
                "restored=${result.restored} removed=${result.removed} pending=${result.pending}",
        )
        result
    }

    private suspend fun seedLocalHistoryIfNeeded(
        context: Context,
        repository: WhoopRepository,
        uid: String,
    ): Int {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val marker = "backfill_${uid}_v$BACKFILL_SCHEMA"
        // The marker is set only after every event is saved, so an exception while saving makes
        // seeding run again next sync.
        if (prefs.getBoolean(marker, false)) return 0
        val zone = ZoneId.systemDefault()
        val now = System.currentTimeMillis() / 1_000
        // Local midnight ten years before today, in epoch seconds like now.
        val earliest = LocalDate.now(zone)
            .minusYears(HISTORY_YEARS)
            .atStartOfDay(zone)
            .toEpochSecond()
        val rows = repository.allWorkouts(start = earliest, end = now, limit = 20_000)
            .filter { eligibleForCloud(it) }
            .distinctBy { it.startTs }
        val store = LifestyleEventStore(repository)
        rows.mapNotNull { toEvent(it) }.forEach { event -> store.save(event) }
        prefs.edit().putBoolean(marker, true).apply()
        // Every eligible row passes canMutateCloud, so this count equals the number of events
        // saved.
        return rows.size
    }

    private suspend fun pullRemoteChanges(
        context: Context,
        repository: WhoopRepository,
        uid: String,
    ): Pair<Int, Int> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val key = "cursor_$uid"
        var since = prefs.getLong(key, 0L).coerceAtLeast(0L)
        var downloaded = 0
        var removed = 0
        repeat(MAX_BATCHES_PER_RUN) {
            // A failed download returns the counts so far; pages already handled have their cursor
            // saved.
            val page = AlvovelCloudAccount.downloadTimelineChanges(context, since).getOrElse { error ->
                Log.d(TAG, "Workout restore deferred: ${error.message}")
                return downloaded to removed
            }
            val events = page.optJSONArray("events")
            for (index in 0 until (events?.length() ?: 0)) {
                val item = events?.optJSONObject(index) ?: continue
                // A reset item wipes all restored rows, then later items in the same page are
                // still applied.
                if (item.optBoolean("reset", false)) {
                    repository.deleteAllWorkouts("alvovel-cloud")
                    continue
                }
                val id = item.optString("id")
                if (!id.startsWith("workout:")) continue
                // "workout:1700000000" gives 1700000000; ids whose suffix isn't a positive Long
                // are skipped.
                val startTs = id.startsAfterWorkoutPrefix() ?: continue
                if (item.optBoolean("deleted", false)) {
                    repository.deleteWorkoutsAtStart("alvovel-cloud", startTs)
                    // Counted even if no local row had that start.
                    removed++
                    continue
                }
                // fromEvent can still reject it, for example a missing endTs or a span over one
                // day.
                val event = decodeOwnedEvent(item.toString()) ?: continue
                val row = fromEvent(event) ?: continue
                repository.upsertWorkouts(listOf(row))
                downloaded++
            }
            // The cursor never moves backwards; without nextRevision it stays at since.
            val nextRevision = page.optLong("nextRevision", since).coerceAtLeast(since)
            prefs.edit().putLong(key, nextRevision).apply()
            // Stopping when the revision didn't advance keeps the same page from being fetched
            // again.
            if (!page.optBoolean("hasMore", false) || nextRevision == since) {
                return downloaded to removed
            }
            since = nextRevision
        }
        return downloaded to removed
    }

    internal fun eligibleForCloud(row: WorkoutRow): Boolean {
        if (row.startTs <= 0 || row.endTs <= row.startTs) return false
        // Restored rows are never eligible, so seeding never queues downloaded workouts for upload
        // again.
        if (row.deviceId == "alvovel-cloud" || row.source == RESTORED_SOURCE) return false
        val baseSource = BodySourceIds.baseSource(row.deviceId)
        return row.source.equals("manual", ignoreCase = true) ||
            baseSource == "alvovel-live-workouts" ||
            baseSource == "lifting"
    }

    internal fun toEvent(
        row: WorkoutRow,
        extraAttributes: Map<String, String> = emptyMap(),
    ): LifestyleEvent? {
        if (!canMutateCloud(row)) return null
        // Insertion order is kept; durationS falls back to end minus start, so start 1000 and end
        // 4600 give "3600".
        val attributes = linkedMapOf(
            "endTs" to row.endTs.toString(),
            "durationS" to formatNumber(row.durationS ?: (row.endTs - row.startTs).toDouble()),
            "originalDeviceId" to row.deviceId.take(120),
            "originalSource" to row.source.take(80),
            "exertionModelVersion" to "2",
            "rawHrIncluded" to "false",
            "routeIncluded" to "false",
        )
        validDouble(row.energyKcal, 0.0, 20_000.0)?.let { attributes["energyKcal"] = formatNumber(it) }
        // Values outside range are left out, not clamped.
        row.avgHr?.takeIf { it in 25..250 }?.let { attributes["avgHr"] = it.toString() }
        row.maxHr?.takeIf { it in 25..250 }?.let { attributes["maxHr"] = it.toString() }
        validDouble(row.strain, 0.0, 100.0)?.let { attributes["exertion"] = formatNumber(it) }
        validDouble(row.distanceM, 0.0, 1_000_000.0)?.let { attributes["distanceM"] = formatNumber(it) }
        // The limit is computed once, so the map ends with at most 24 entries; with all 12
        // built-in keys present, 12 extras fit, each value cut to 180 characters.
        extraAttributes
            .entries
            .asSequence()
            .filter { (key, value) -> key.isNotBlank() && value.isNotBlank() }
            .take(24 - attributes.size)
            .forEach { (key, value) -> attributes[key] = value.take(180) }

        // id and sourceRecordId are the same string, which remove and fromEvent rely on to find
        // the start time.
        return LifestyleEvent(
            id = eventId(row.startTs),
            type = LifestyleEventType.WORKOUT,
            occurredAtEpochSec = row.startTs,
            recordedAtEpochSec = System.currentTimeMillis() / 1_000,
            label = row.sport.trim().take(120).ifBlank { "Workout" },
            amount = validDouble(row.strain, 0.0, 100.0),
            unit = row.strain?.let { "exertion_score" },
            source = SOURCE,
            sourceRecordId = eventId(row.startTs),
            evidenceKind = if (row.avgHr == null) "reported" else "measured",
            attributes = attributes,
        )
    }

    internal fun fromEvent(event: LifestyleEvent): WorkoutRow? {
        // Only workout events written by this object convert back.
        if (event.type != LifestyleEventType.WORKOUT || event.source != SOURCE) return null
        val startTs = event.id.startsAfterWorkoutPrefix() ?: return null
        // The end must fall within 86_400 s after the start: start 1000 with end 87_401 is
        // rejected.
        val endTs = event.attributes["endTs"]?.toLongOrNull()?.takeIf { value ->
            value > startTs && value - startTs <= 86_400
        } ?: return null
        // Restored rows fail eligibleForCloud but pass canMutateCloud, so they can be edited or
        // removed yet are never seeded.
        return WorkoutRow(
            deviceId = "alvovel-cloud",
            startTs = startTs,
            endTs = endTs,
            sport = event.label?.trim()?.takeIf(String::isNotEmpty) ?: "Workout",
            source = RESTORED_SOURCE,
            durationS = event.attributes.readDouble("durationS", 1.0, 86_400.0) ?: (endTs - startTs).toDouble(),
            energyKcal = event.attributes.readDouble("energyKcal", 0.0, 20_000.0),
            avgHr = event.attributes.readInt("avgHr", 25, 250),
            maxHr = event.attributes.readInt("maxHr", 25, 250),
            strain = event.attributes.readDouble("exertion", 0.0, 100.0),
            distanceM = event.attributes.readDouble("distanceM", 0.0, 1_000_000.0),
        )
    }

    private fun decodeOwnedEvent(raw: String): LifestyleEvent? =
        decodeLifestyleEvent(raw)?.takeIf {
            it.type == LifestyleEventType.WORKOUT &&
                it.source == SOURCE &&
                it.id.startsWith("workout:")
        }

    private fun eventId(startTs: Long): String = "workout:$startTs"

    private fun canMutateCloud(row: WorkoutRow): Boolean =
        eligibleForCloud(row) ||
            (row.deviceId == "alvovel-cloud" && row.source == RESTORED_SOURCE)

    /**
     * substringAfter yields "" when the prefix is missing, which then parses to null.
     */
    private fun String.startsAfterWorkoutPrefix(): Long? =
        substringAfter("workout:", missingDelimiterValue = "")
            .toLongOrNull()
            ?.takeIf { it > 0L }

    /**
     * Rejects null, NaN, infinities and anything outside min..max.
     */
    private fun validDouble(value: Double?, min: Double, max: Double): Double? =
        value?.takeIf { it.isFinite() && it in min..max }

    /**
     * Locale.US forces a dot; trailing zeros then the dot are trimmed, so 12.5 gives "12.5" and
     * 3.0 gives "3".
     */
    private fun formatNumber(value: Double): String =
        String.format(Locale.US, "%.4f", value).trimEnd('0').trimEnd('.')

    private fun Map<String, String>.readDouble(key: String, min: Double, max: Double): Double? =
        this[key]?.toDoubleOrNull()?.takeIf { it.isFinite() && it in min..max }

    /**
     * Values that parse but fall outside min..max become null, like values that don't parse.
     */
    private fun Map<String, String>.readInt(key: String, min: Int, max: Int): Int? =
        this[key]?.toIntOrNull()?.takeIf { it in min..max }
}
