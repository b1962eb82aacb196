/*
 * Implements WhoopDao over a RoomDatabase with plain SQL. Each Table ties a table name and its
 * column list to two functions: one turns an entity into bind values, the other rebuilds the
 * entity from a cursor, both in column order. Reads go through query and rows, which bind
 * arguments onto a pooled RoomSQLiteQuery. Writes go through write, which runs a list of
 * statements in one transaction and reuses compiled statements by SQL text. The suspend methods
 * wrap their work in io so it runs through Room's coroutine support, and the Flow methods use
 * observe, which re-runs the query after writes to its table.
 */
package app.alvovel.data

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteStatement
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

/**
 * Hand-written counterpart of the Room-generated DAO. Values are bound as parameters; writes run
 * in Room transactions, so the invalidation tracker notifies observing Flows.
 */
class WhoopDao_Impl(private val db: RoomDatabase) : WhoopDao {

    /** One table: its columns in schema order, an entity's values in that order, and the reverse. */
    private class Table<T>(val name: String, val columns: List<String>, val values: (T) -> List<Any?>, val read: (Cursor) -> T) {
        /**
         * Column names are backquoted so names such as key, which is an SQLite keyword, can be
         * used as they are; the order of this list is the cursor index order that each read lambda
         * relies on.
         */
        val select = "SELECT ${columns.joinToString { "`$it`" }} FROM `$name`"
        /**
         * For SERIES with REPLACE this gives INSERT OR REPLACE INTO `metricSeries` (`deviceId`,
         * `day`, `key`, `value`) VALUES (?, ?, ?, ?); conflict is pasted into the SQL text, so it
         * must be an SQLite conflict keyword such as the REPLACE and IGNORE used below.
         */
        fun insert(conflict: String) =
            "INSERT OR $conflict INTO `$name` (${columns.joinToString { "`$it`" }}) VALUES (${columns.joinToString { "?" }})"
    }

    /**
     * The where text is appended after the SELECT, so it may be empty, a WHERE clause, an ORDER
     * BY, or these with a LIMIT; its ? placeholders are filled from args in order.
     */
    private fun <T> query(table: Table<T>, where: String, vararg args: Any?): List<T> =
        rows("${table.select} $where", args.toList(), table.read)

    /**
     * Shared read path: runs sql with args and maps each cursor row with read, returning rows in
     * cursor order, or an empty list when nothing matches.
     */
    private fun <T> rows(sql: String, args: List<Any?>, read: (Cursor) -> T): List<T> {
        // acquire takes a query from Room's pool with room for args.size arguments; the number of
        // args must equal the ? count in sql.
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        bind(statement, args)
        return try {
            // use closes the cursor even when read throws, and moveToNext starts before the first
            // row, so the loop visits every row once.
            db.query(statement, null).use { c -> buildList { while (c.moveToNext()) add(read(c)) } }
        } finally {
            // Releasing hands the query back to Room's pool once its cursor is closed.
            statement.release()
        }
    }

    /**
     * SQLite parameter indexes start at 1, hence i + 1. Booleans become 1 or 0 and Int widens to
     * Long, which is why readers turn such columns back with getInt and a != 0 test; any other
     * type, Float included, throws IllegalStateException through error.
     */
    private fun bind(program: SupportSQLiteProgram, args: List<Any?>) = args.forEachIndexed { i, v ->
        when (v) {
            null -> program.bindNull(i + 1)
            is String -> program.bindString(i + 1, v)
            is Boolean -> program.bindLong(i + 1, if (v) 1L else 0L)
            is Int -> program.bindLong(i + 1, v.toLong())
            is Long -> program.bindLong(i + 1, v)
            is Double -> program.bindDouble(i + 1, v)
            else -> error("Unsupported argument ${v::class}")
        }
    }

    /** Runs statements in one transaction and returns each one's insert id or changed-row count. */
    private fun write(statements: List<Pair<String, List<Any?>>>, insert: Boolean = false): List<Long> =
        db.runInTransaction(Callable {
            // Statements with the same SQL text, such as the one insert that put repeats for every
            // row, are compiled once and reused within this transaction.
            val compiled = HashMap<String, SupportSQLiteStatement>()
            try {
                statements.map { (sql, args) ->
                    val statement = compiled.getOrPut(sql) { db.compileStatement(sql) }
                    // Clearing first means a reused statement starts without values left from its
                    // previous row.
                    statement.clearBindings()
                    bind(statement, args)
                    // executeInsert gives the new rowid, or -1 when no row went in, as with an
                    // IGNORE conflict; executeUpdateDelete gives the number of rows changed. If
                    // any statement throws, runInTransaction rolls all of them back and the
                    // exception reaches the caller.
                    if (insert) statement.executeInsert() else statement.executeUpdateDelete().toLong()
                }
            } finally {
                // Compiled statements are closed on success and on failure alike, before the
                // transaction ends.
                compiled.values.forEach { it.close() }
            }
        })

    /**
     * One non-insert statement in its own transaction, returning its changed-row count: deleting
     * three matching rows returns 3, and a statement matching nothing returns 0.
     */
    private fun exec(sql: String, vararg args: Any?): Int = write(listOf(sql to args.toList())).single().toInt()

    /**
     * REPLACE deletes a stored row with the same unique key and inserts the new one; IGNORE keeps
     * the stored row and yields -1 for the new one. An empty list returns at once without opening
     * a transaction; otherwise the result has one executeInsert result per row, in row order.
     */
    private fun <T> put(table: Table<T>, rows: List<T>, conflict: String = "REPLACE"): List<Long> =
        if (rows.isEmpty()) emptyList() else table.insert(conflict).let { sql -> write(rows.map { sql to table.values(it) }, insert = true) }

    /**
     * Runs block through Room's coroutine support with no outer transaction; any write inside
     * opens its own, so its statements have committed when the method resumes.
     */
    private suspend fun <R> io(block: () -> R): R = CoroutinesRoom.execute(db, false, Callable { block() })

    /**
     * Room runs the query when the flow is collected and again after committed writes to
     * table.name, emitting a fresh list each time; the where text and args are fixed when the flow
     * is built.
     */
    private fun <T> observe(table: Table<T>, where: String, vararg args: Any?): Flow<List<T>> =
        CoroutinesRoom.createFlow(db, false, arrayOf(table.name), Callable { query(table, where, *args) })

    /**
     * Null when no row has this id.
     */
    override suspend fun device(id: String) = io { query(DEVICE, "WHERE id = ?", id).firstOrNull() }
    override suspend fun upsertDevice(row: DeviceRow) { io { put(DEVICE, listOf(row)) } }

    /**
     * IGNORE leaves samples already stored untouched and gives -1 for each one skipped, so callers
     * can tell new rows from old.
     */
    override suspend fun insertHrSamples(rows: List<HrSample>) = io { put(HR, rows, "IGNORE") }
    /**
     * Unlike insertHrSamples, REPLACE overwrites stored samples that share a unique key with a new
     * one.
     */
    override suspend fun upsertHrSamples(rows: List<HrSample>) { io { put(HR, rows) } }
    /**
     * BETWEEN includes both ends, so a sample at exactly toTs is returned; rows come oldest first
     * and stop after limit.
     */
    override suspend fun hrSamples(deviceId: String, fromTs: Long, toTs: Long, limit: Int) =
        io { query(HR, "WHERE deviceId = ? AND ts BETWEEN ? AND ? ORDER BY ts LIMIT ?", deviceId, fromTs, toTs, limit) }
    /**
     * One entry per device with samples in the window, mapping deviceId to its count; devices with
     * none are absent rather than 0, and an empty window gives an empty map.
     */
    override suspend fun hrSampleCounts(fromTs: Long, toTs: Long) = io {
        rows("SELECT deviceId, COUNT(*) FROM hrSample WHERE ts BETWEEN ? AND ? GROUP BY deviceId", listOf(fromTs, toTs)) { it.getString(0) to it.getInt(1) }.toMap()
    }
    override suspend fun rrIntervals(deviceId: String, fromTs: Long, toTs: Long, limit: Int) =
        io { query(RR, "WHERE deviceId = ? AND ts BETWEEN ? AND ? ORDER BY ts LIMIT ?", deviceId, fromTs, toTs, limit) }
    override suspend fun gravitySamples(deviceId: String, fromTs: Long, toTs: Long, limit: Int) =
        io { query(GRAVITY, "WHERE deviceId = ? AND ts BETWEEN ? AND ? ORDER BY ts LIMIT ?", deviceId, fromTs, toTs, limit) }
    override suspend fun respSamples(deviceId: String, fromTs: Long, toTs: Long, limit: Int) =
        io { query(RESP, "WHERE deviceId = ? AND ts BETWEEN ? AND ? ORDER BY ts LIMIT ?", deviceId, fromTs, toTs, limit) }

    /**
     * IGNORE keeps an event already stored and gives -1 for the new copy.
     */
    override suspend fun insertEvents(rows: List<EventRow>) = io { put(EVENT, rows, "IGNORE") }
    /**
     * Unlike the sample queries this orders newest first, so LIMIT keeps the most recent events of
     * the window.
     */
    override suspend fun events(deviceId: String, fromTs: Long, toTs: Long, limit: Int) =
        io { query(EVENT, "WHERE deviceId = ? AND ts BETWEEN ? AND ? ORDER BY ts DESC LIMIT ?", deviceId, fromTs, toTs, limit) }
    override suspend fun deleteEvent(deviceId: String, ts: Long, kind: String) {
        io { exec("DELETE FROM event WHERE deviceId = ? AND ts = ? AND kind = ?", deviceId, ts, kind) }
    }
    override suspend fun deleteEvents(deviceId: String) { io { exec("DELETE FROM event WHERE deviceId = ?", deviceId) } }
    /**
     * pattern reaches LIKE unchanged: the caller supplies any % or _ wildcards, and SQLite's LIKE
     * ignores ASCII case by default.
     */
    override suspend fun deleteEventsByKindLike(deviceId: String, pattern: String) {
        io { exec("DELETE FROM event WHERE deviceId = ? AND kind LIKE ?", deviceId, pattern) }
    }
    /**
     * Matches only the empty string; a NULL kind is not equal to '' and stays.
     */
    override suspend fun deleteEventsWithEmptyKind(deviceId: String) {
        io { exec("DELETE FROM event WHERE deviceId = ? AND kind = ''", deviceId) }
    }

    override suspend fun upsertTimelineOutbox(row: TimelineOutboxRow) { io { put(OUTBOX, listOf(row)) } }
    override suspend fun timelineOutbox(eventId: String) = io { query(OUTBOX, "WHERE eventId = ?", eventId).firstOrNull() }
    /**
     * (eventId LIKE 'workout:%') is 1 or 0 and is compared with workoutIds, bound as 1 or 0, which
     * splits the queue in two: true returns only workout:... ids, false all the others. Rows due
     * at or before nowMs come earliest first, ties broken by updatedAtEpochMs.
     */
    override suspend fun readyTimelineOutbox(nowMs: Long, limit: Int, workoutIds: Boolean) = io {
        query(
            OUTBOX,
            "WHERE nextAttemptEpochMs <= ? AND (eventId LIKE 'workout:%') = ? ORDER BY nextAttemptEpochMs, updatedAtEpochMs LIMIT ?",
            nowMs, workoutIds, limit,
        )
    }
    /**
     * Matching updatedAtEpochMs as well means a row rewritten by a newer upsert since it was read
     * is left alone and the count is 0; on a match attemptCount goes up by one.
     */
    override suspend fun deferTimelineOutbox(eventId: String, updatedAtEpochMs: Long, nextAttemptEpochMs: Long, error: String?) = io {
        exec(
            "UPDATE timelineOutbox SET attemptCount = attemptCount + 1, nextAttemptEpochMs = ?, lastError = ? WHERE eventId = ? AND updatedAtEpochMs = ?",
            nextAttemptEpochMs, error, eventId, updatedAtEpochMs,
        )
    }
    /**
     * Returns the deleted count: 0 when the row has since been rewritten with another
     * updatedAtEpochMs or is already gone.
     */
    override suspend fun deleteTimelineOutbox(eventId: String, updatedAtEpochMs: Long) =
        io { exec("DELETE FROM timelineOutbox WHERE eventId = ? AND updatedAtEpochMs = ?", eventId, updatedAtEpochMs) }
    override suspend fun clearTimelineOutbox() { io { exec("DELETE FROM timelineOutbox") } }
    /**
     * COUNT(*) always yields exactly one row, 0 for an empty table, so single() always finds its
     * value.
     */
    override suspend fun timelineOutboxCount() = io { rows("SELECT COUNT(*) FROM timelineOutbox", emptyList()) { it.getInt(0) }.single() }

    override suspend fun transformationProfile(id: String) = io { query(PROFILE, "WHERE id = ?", id).firstOrNull() }
    override suspend fun upsertTransformationProfile(row: TransformationProfileRow) { io { put(PROFILE, listOf(row)) } }
    /**
     * When several rows are active, the newest by createdAtEpochMs wins; none active gives null.
     */
    override suspend fun activeTransformationPlan() =
        io { query(PLAN, "WHERE status = 'active' ORDER BY createdAtEpochMs DESC LIMIT 1").firstOrNull() }
    override suspend fun transformationPlanHistory() = io { query(PLAN, "ORDER BY version DESC, createdAtEpochMs DESC") }
    /**
     * MAX is NULL on an empty table, and COALESCE turns that into 0.
     */
    override suspend fun latestTransformationPlanVersion() =
        io { rows("SELECT COALESCE(MAX(version), 0) FROM transformationPlan", emptyList()) { it.getInt(0) }.single() }
    override suspend fun activateTransformationPlan(row: TransformationPlanRow) {
        io {
            // Both statements share one transaction, so readers see the old plan retired and the
            // new row stored together or not at all. The UPDATE runs first because after the
            // insert it would also retire the new row whenever its status is 'active'. Retired
            // plans take the new row's createdAtEpochMs as retiredAtEpochMs.
            write(
                listOf(
                    "UPDATE transformationPlan SET status = 'retired', retiredAtEpochMs = ? WHERE status = 'active'" to listOf(row.createdAtEpochMs),
                    PLAN.insert("REPLACE") to PLAN.values(row),
                ),
            )
        }
    }
    override suspend fun clearTransformationPlans() { io { exec("DELETE FROM transformationPlan") } }
    override suspend fun clearTransformationProfiles() { io { exec("DELETE FROM transformationProfile") } }

    override suspend fun upsertDailyMetrics(rows: List<DailyMetric>) { io { put(DAILY, rows) } }
    /**
     * Days compare as text; for zero-padded yyyy-MM-dd strings that matches date order, and
     * BETWEEN includes both ends.
     */
    override suspend fun dailyMetrics(deviceId: String, fromDay: String, toDay: String) =
        io { query(DAILY, "WHERE deviceId = ? AND day BETWEEN ? AND ? ORDER BY day", deviceId, fromDay, toDay) }
    /**
     * Re-emits the device's rows, oldest day first, after any write to dailyMetric, including
     * writes for other devices.
     */
    override fun dailyMetricsFlow(deviceId: String) = observe(DAILY, "WHERE deviceId = ? ORDER BY day", deviceId)
    /**
     * Every device's rows, ordered by day and then by deviceId.
     */
    override fun allDailyMetricsFlow() = observe(DAILY, "ORDER BY day, deviceId")
    override suspend fun deleteDailyMetrics(deviceId: String, fromDay: String, toDay: String) {
        io { exec("DELETE FROM dailyMetric WHERE deviceId = ? AND day BETWEEN ? AND ?", deviceId, fromDay, toDay) }
    }
    override suspend fun metricProvenance(day: String) = io { query(PROVENANCE, "WHERE day = ?", day) }

    override suspend fun upsertAppleDaily(rows: List<AppleDaily>) { io { put(APPLE, rows) } }
    override suspend fun appleDaily(deviceId: String, fromDay: String, toDay: String) =
        io { query(APPLE, "WHERE deviceId = ? AND day BETWEEN ? AND ? ORDER BY day", deviceId, fromDay, toDay) }
    override fun appleDailyFlow(deviceId: String) = observe(APPLE, "WHERE deviceId = ? ORDER BY day", deviceId)

    override suspend fun upsertSleepSessions(rows: List<SleepSession>) { io { put(SLEEP, rows) } }
    /**
     * Filters on startTs, so a session that starts before fromTs is left out even if it runs into
     * the window.
     */
    override suspend fun sleepSessions(deviceId: String, fromTs: Long, toTs: Long, limit: Int) =
        io { query(SLEEP, "WHERE deviceId = ? AND startTs BETWEEN ? AND ? ORDER BY startTs LIMIT ?", deviceId, fromTs, toTs, limit) }
    /**
     * Filters on endTs instead, so sessions that started before fromTs are included; results are
     * still ordered by start.
     */
    override suspend fun sleepSessionsEnding(deviceId: String, fromTs: Long, toTs: Long) =
        io { query(SLEEP, "WHERE deviceId = ? AND endTs BETWEEN ? AND ? ORDER BY startTs", deviceId, fromTs, toTs) }
    override suspend fun deleteSleepSessionsEnding(deviceId: String, fromTs: Long, toTs: Long) {
        io { exec("DELETE FROM sleepSession WHERE deviceId = ? AND endTs BETWEEN ? AND ?", deviceId, fromTs, toTs) }
    }

    override suspend fun upsertMetricSeries(rows: List<MetricSeriesRow>) { io { put(SERIES, rows) } }
    /**
     * key is backquoted because it is an SQLite keyword.
     */
    override suspend fun metricSeries(deviceId: String, key: String, fromDay: String, toDay: String) =
        io { query(SERIES, "WHERE deviceId = ? AND `key` = ? AND day BETWEEN ? AND ? ORDER BY day", deviceId, key, fromDay, toDay) }
    override suspend fun metricSeriesForDay(deviceId: String, day: String) =
        io { query(SERIES, "WHERE deviceId = ? AND day = ? ORDER BY `key`", deviceId, day) }
    override suspend fun replaceMetricSeriesKeys(deviceId: String, day: String, keys: List<String>, rows: List<MetricSeriesRow>) {
        io {
            // All in one transaction: each listed key's rows for the day are deleted, then rows
            // are inserted with REPLACE. A key that is listed but absent from rows ends up gone
            // for the day, and keys not listed keep their rows unless rows replaces them. For
            // example, keys [a, b] with rows only for a leave a new a and no b.
            write(
                keys.map { "DELETE FROM metricSeries WHERE deviceId = ? AND day = ? AND `key` = ?" to listOf(deviceId, day, it) } +
                    rows.map { SERIES.insert("REPLACE") to SERIES.values(it) },
            )
        }
    }

    override suspend fun upsertJournal(rows: List<JournalEntry>) { io { put(JOURNAL, rows) } }
    override suspend fun journal(deviceId: String, fromDay: String, toDay: String) =
        io { query(JOURNAL, "WHERE deviceId = ? AND day BETWEEN ? AND ? ORDER BY day, question", deviceId, fromDay, toDay) }

    override suspend fun upsertWorkouts(rows: List<WorkoutRow>) { io { put(WORKOUT, rows) } }
    override suspend fun workouts(deviceId: String?, fromTs: Long, toTs: Long, limit: Int) = io {
        // A null deviceId drops the device filter, listing every device's workouts, newest start
        // first.
        if (deviceId == null) query(WORKOUT, "WHERE startTs BETWEEN ? AND ? ORDER BY startTs DESC LIMIT ?", fromTs, toTs, limit)
        else query(WORKOUT, "WHERE deviceId = ? AND startTs BETWEEN ? AND ? ORDER BY startTs DESC LIMIT ?", deviceId, fromTs, toTs, limit)
    }
    override suspend fun deleteWorkout(deviceId: String, startTs: Long, sport: String) {
        io { exec("DELETE FROM workout WHERE deviceId = ? AND startTs = ? AND sport = ?", deviceId, startTs, sport) }
    }
    override suspend fun deleteWorkoutsAtStart(deviceId: String, startTs: Long) {
        io { exec("DELETE FROM workout WHERE deviceId = ? AND startTs = ?", deviceId, startTs) }
    }
    override suspend fun deleteWorkouts(deviceId: String, fromTs: Long, toTs: Long) {
        io { exec("DELETE FROM workout WHERE deviceId = ? AND startTs BETWEEN ? AND ?", deviceId, fromTs, toTs) }
    }
    override suspend fun upsertSportOverride(row: WorkoutSportOverride) { io { put(OVERRIDE, listOf(row)) } }
    /**
     * An empty where clause reads the whole table in no set order.
     */
    override suspend fun sportOverrides() = io { query(OVERRIDE, "") }
    override suspend fun deleteSportOverride(deviceId: String, startTs: Long) {
        io { exec("DELETE FROM workoutSportOverride WHERE deviceId = ? AND startTs = ?", deviceId, startTs) }
    }
    /**
     * Goes through put with REPLACE, so dismissing a workout whose key is already stored
     * overwrites that row instead of failing.
     */
    override suspend fun insertDismissed(row: DismissedWorkout) { io { put(DISMISSED, listOf(row)) } }
    override suspend fun dismissedWorkouts() = io { query(DISMISSED, "") }

    override suspend fun upsertStrengthSets(rows: List<StrengthSetRecord>) { io { put(STRENGTH, rows) } }
    /**
     * Ordered by exercise and then by set, so the sets come back in the order they were done in
     * the workout.
     */
    override suspend fun strengthSets(sourceId: String, workoutStartTs: Long) =
        io { query(STRENGTH, "WHERE sourceId = ? AND workoutStartTs = ? ORDER BY exerciseOrder, setOrder", sourceId, workoutStartTs) }
    /**
     * Newest workout first, sets in order within each; limit counts sets, not workouts.
     */
    override suspend fun recentStrengthSets(sourceId: String, exerciseName: String, limit: Int) = io {
        query(
            STRENGTH,
            "WHERE sourceId = ? AND exerciseName = ? ORDER BY workoutStartTs DESC, setOrder LIMIT ?",
            sourceId, exerciseName, limit,
        )
    }

    override suspend fun deleteDeviceData(deviceId: String) {
        io {
            // Deletes by deviceId from every table in DEVICE_TABLES and then the device row, in
            // one transaction: a failing delete, such as one naming a table the schema lacks,
            // rolls back the others and the call throws.
            write(
                DEVICE_TABLES.map { "DELETE FROM `$it` WHERE deviceId = ?" to listOf(deviceId) } +
                    listOf("DELETE FROM device WHERE id = ?" to listOf(deviceId)),
            )
        }
    }

    override suspend fun upsertNutritionLog(row: NutritionLog) { io { put(NUTRITION_LOG, listOf(row)) } }
    /**
     * Re-queries after each nutritionLog write; the day's newest entry comes first.
     */
    override fun nutritionLogsFlow(day: String) = observe(NUTRITION_LOG, "WHERE day = ? ORDER BY loggedAt DESC", day)
    override suspend fun latestNutritionLogWithBarcode(barcode: String) =
        io { query(NUTRITION_LOG, "WHERE barcode = ? ORDER BY loggedAt DESC LIMIT 1", barcode).firstOrNull() }
    override suspend fun deleteNutritionLog(id: String) { io { exec("DELETE FROM nutritionLog WHERE id = ?", id) } }
    override suspend fun upsertSavedMeal(row: SavedMealRow) { io { put(SAVED_MEAL, listOf(row)) } }
    override fun savedMealsFlow() = observe(SAVED_MEAL, "ORDER BY updatedAtEpochMs DESC")

    companion object {
        // Lists the type converters this DAO needs: none, since every column goes through bind and
        // the cursor getters.
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()

        // Each table here needs a deviceId column, because deleteDeviceData deletes from all of
        // them by it; the device table is keyed by id and is handled separately.
        private val DEVICE_TABLES = listOf(
            "hrSample", "rrInterval", "event", "battery", "spo2Sample", "skinTempSample", "stepSample", "respSample",
            "gravitySample", "dailyMetric", "sleepSession", "metricSeries", "journal", "workout", "workoutSportOverride",
            "dismissedWorkout", "appleDaily", "ppgHrSample",
        )

        // Plain cursor getters don't tell SQL NULL apart from a value, so nullable fields are read
        // through these, which check isNull first.
        private fun Cursor.str(i: Int): String? = if (isNull(i)) null else getString(i)
        private fun Cursor.long(i: Int): Long? = if (isNull(i)) null else getLong(i)
        private fun Cursor.int(i: Int): Int? = if (isNull(i)) null else getInt(i)
        private fun Cursor.dbl(i: Int): Double? = if (isNull(i)) null else getDouble(i)

        // Index i in read is the i-th name in columns, the same order that select lists and values
        // flattens; a new column needs the same position in all three.
        private val DEVICE = Table<DeviceRow>("device", listOf("id", "mac", "name", "firstSeen", "lastSeen"),
            { listOf(it.id, it.mac, it.name, it.firstSeen, it.lastSeen) },
            { DeviceRow(it.getString(0), it.str(1), it.str(2), it.long(3), it.long(4)) })
        private val HR = Table<HrSample>("hrSample", listOf("deviceId", "ts", "bpm", "synced"),
            { listOf(it.deviceId, it.ts, it.bpm, it.synced) },
            { HrSample(it.getString(0), it.getLong(1), it.getInt(2), it.getInt(3)) })
        private val RR = Table<RrInterval>("rrInterval", listOf("deviceId", "ts", "rrMs", "synced"),
            { listOf(it.deviceId, it.ts, it.rrMs, it.synced) },
            { RrInterval(it.getString(0), it.getLong(1), it.getInt(2), it.getInt(3)) })
        private val EVENT = Table<EventRow>("event", listOf("deviceId", "ts", "kind", "payloadJSON", "synced"),
            { listOf(it.deviceId, it.ts, it.kind, it.payloadJSON, it.synced) },
            { EventRow(it.getString(0), it.getLong(1), it.getString(2), it.getString(3), it.getInt(4)) })
        private val OUTBOX = Table<TimelineOutboxRow>("timelineOutbox",
            listOf("eventId", "operation", "payloadJson", "updatedAtEpochMs", "attemptCount", "nextAttemptEpochMs", "lastError"),
            { listOf(it.eventId, it.operation, it.payloadJson, it.updatedAtEpochMs, it.attemptCount, it.nextAttemptEpochMs, it.lastError) },
            { TimelineOutboxRow(it.getString(0), it.getString(1), it.str(2), it.getLong(3), it.getInt(4), it.getLong(5), it.str(6)) })
        // onboardingComplete goes in as 1 or 0 through bind and comes back with != 0.
        private val PROFILE = Table<TransformationProfileRow>("transformationProfile",
            listOf("id", "schemaVersion", "revision", "onboardingStep", "onboardingComplete", "updatedAtEpochMs", "payloadJson"),
            { listOf(it.id, it.schemaVersion, it.revision, it.onboardingStep, it.onboardingComplete, it.updatedAtEpochMs, it.payloadJson) },
            { TransformationProfileRow(it.getString(0), it.getInt(1), it.getInt(2), it.getInt(3), it.getInt(4) != 0, it.getLong(5), it.getString(6)) })
        private val PLAN = Table<TransformationPlanRow>("transformationPlan",
            listOf("id", "schemaVersion", "profileId", "profileRevision", "version", "status", "createdAtEpochMs", "retiredAtEpochMs", "reason", "payloadJson"),
            { listOf(it.id, it.schemaVersion, it.profileId, it.profileRevision, it.version, it.status, it.createdAtEpochMs, it.retiredAtEpochMs, it.reason, it.payloadJson) },
            {
                TransformationPlanRow(it.getString(0), it.getInt(1), it.getString(2), it.getInt(3), it.getInt(4), it.getString(5),
                    it.getLong(6), it.long(7), it.getString(8), it.getString(9))
            })
        // The first six fields use plain getters; the fields from sleepState on go through int, so
        // a NULL column stays null.
        private val GRAVITY = Table<GravitySample>("gravitySample",
            listOf("deviceId", "ts", "x", "y", "z", "synced", "sleepState", "sleepDepth", "activityClass", "opt68Raw", "opt69Raw", "opt70Raw", "opt71Raw", "spo2Raw", "histVer"),
            { listOf(it.deviceId, it.ts, it.x, it.y, it.z, it.synced, it.sleepState, it.sleepDepth, it.activityClass, it.opt68Raw, it.opt69Raw, it.opt70Raw, it.opt71Raw, it.spo2Raw, it.histVer) },
            {
                GravitySample(it.getString(0), it.getLong(1), it.getDouble(2), it.getDouble(3), it.getDouble(4), it.getInt(5), it.int(6), it.int(7),
                    it.int(8), it.int(9), it.int(10), it.int(11), it.int(12), it.int(13), it.int(14))
            })
        private val RESP = Table<RespSample>("respSample", listOf("deviceId", "ts", "raw", "synced"),
            { listOf(it.deviceId, it.ts, it.raw, it.synced) },
            { RespSample(it.getString(0), it.getLong(1), it.getInt(2), it.getInt(3)) })
        // Every metric after day is nullable and read through dbl or int, which keeps a missing
        // value null so WhoopRepository.coalesceDaily can fill it from another row.
        private val DAILY = Table<DailyMetric>("dailyMetric",
            listOf("deviceId", "day", "totalSleepMin", "efficiency", "deepMin", "remMin", "lightMin", "disturbances", "restingHr", "avgHrv",
                "recovery", "strain", "exerciseCount", "spo2Pct", "skinTempDevC", "respRateBpm", "steps", "activeKcalEst", "activeMinutes", "zoneMinutes"),
            {
                listOf(it.deviceId, it.day, it.totalSleepMin, it.efficiency, it.deepMin, it.remMin, it.lightMin, it.disturbances, it.restingHr, it.avgHrv,
                    it.recovery, it.strain, it.exerciseCount, it.spo2Pct, it.skinTempDevC, it.respRateBpm, it.steps, it.activeKcalEst, it.activeMinutes, it.zoneMinutes)
            },
            {
                DailyMetric(it.getString(0), it.getString(1), it.dbl(2), it.dbl(3), it.dbl(4), it.dbl(5), it.dbl(6), it.int(7), it.int(8), it.dbl(9),
                    it.dbl(10), it.dbl(11), it.int(12), it.dbl(13), it.dbl(14), it.dbl(15), it.int(16), it.dbl(17), it.int(18), it.int(19))
            })
        private val PROVENANCE = Table<MetricProvenance>("metricProvenance",
            listOf("sourceId", "day", "metricKey", "observedStartEpochSec", "observedEndEpochSec", "importedAtEpochSec", "sourceEpochDay", "precision", "origin"),
            { listOf(it.sourceId, it.day, it.metricKey, it.observedStartEpochSec, it.observedEndEpochSec, it.importedAtEpochSec, it.sourceEpochDay, it.precision, it.origin) },
            { MetricProvenance(it.getString(0), it.getString(1), it.getString(2), it.long(3), it.long(4), it.getLong(5), it.str(6), it.getString(7), it.getString(8)) })
        private val SLEEP = Table<SleepSession>("sleepSession", listOf("deviceId", "startTs", "endTs", "efficiency", "restingHr", "avgHrv", "stagesJSON"),
            { listOf(it.deviceId, it.startTs, it.endTs, it.efficiency, it.restingHr, it.avgHrv, it.stagesJSON) },
            { SleepSession(it.getString(0), it.getLong(1), it.getLong(2), it.dbl(3), it.int(4), it.dbl(5), it.str(6)) })
        private val SERIES = Table<MetricSeriesRow>("metricSeries", listOf("deviceId", "day", "key", "value"),
            { listOf(it.deviceId, it.day, it.key, it.value) },
            { MetricSeriesRow(it.getString(0), it.getString(1), it.getString(2), it.getDouble(3)) })
        // answeredYes is stored as 1 or 0 and read back with != 0, as in PROFILE.
        private val JOURNAL = Table<JournalEntry>("journal", listOf("deviceId", "day", "question", "answeredYes", "notes"),
            { listOf(it.deviceId, it.day, it.question, it.answeredYes, it.notes) },
            { JournalEntry(it.getString(0), it.getString(1), it.getString(2), it.getInt(3) != 0, it.str(4)) })
        private val WORKOUT = Table<WorkoutRow>("workout",
            listOf("deviceId", "startTs", "endTs", "sport", "source", "durationS", "energyKcal", "avgHr", "maxHr", "strain", "distanceM", "zonesJSON", "notes", "routePolyline"),
            { listOf(it.deviceId, it.startTs, it.endTs, it.sport, it.source, it.durationS, it.energyKcal, it.avgHr, it.maxHr, it.strain, it.distanceM, it.zonesJSON, it.notes, it.routePolyline) },
            {
                WorkoutRow(it.getString(0), it.getLong(1), it.getLong(2), it.getString(3), it.getString(4), it.dbl(5), it.dbl(6), it.int(7), it.int(8),
                    it.dbl(9), it.dbl(10), it.str(11), it.str(12), it.str(13))
            })
        private val STRENGTH = Table<StrengthSetRecord>("strengthSet",
            listOf("sourceId", "workoutStartTs", "exerciseOrder", "setOrder", "exerciseName", "muscleGroup", "setType", "weightKg", "reps", "durationSeconds", "rir", "completedAtEpochSec"),
            { listOf(it.sourceId, it.workoutStartTs, it.exerciseOrder, it.setOrder, it.exerciseName, it.muscleGroup, it.setType, it.weightKg, it.reps, it.durationSeconds, it.rir, it.completedAtEpochSec) },
            {
                StrengthSetRecord(it.getString(0), it.getLong(1), it.getInt(2), it.getInt(3), it.getString(4), it.getString(5), it.getString(6), it.dbl(7),
                    it.getInt(8), it.int(9), it.int(10), it.long(11))
            })
        private val OVERRIDE = Table<WorkoutSportOverride>("workoutSportOverride", listOf("deviceId", "startTs", "sport", "updatedAtEpochSec"),
            { listOf(it.deviceId, it.startTs, it.sport, it.updatedAtEpochSec) },
            { WorkoutSportOverride(it.getString(0), it.getLong(1), it.getString(2), it.getLong(3)) })
        private val DISMISSED = Table<DismissedWorkout>("dismissedWorkout", listOf("deviceId", "startTs", "endTs"),
            { listOf(it.deviceId, it.startTs, it.endTs) },
            { DismissedWorkout(it.getString(0), it.getLong(1), it.getLong(2)) })
        private val APPLE = Table<AppleDaily>("appleDaily",
            listOf("deviceId", "day", "steps", "activeKcal", "basalKcal", "vo2max", "avgHr", "maxHr", "walkingHr", "weightKg"),
            { listOf(it.deviceId, it.day, it.steps, it.activeKcal, it.basalKcal, it.vo2max, it.avgHr, it.maxHr, it.walkingHr, it.weightKg) },
            { AppleDaily(it.getString(0), it.getString(1), it.int(2), it.dbl(3), it.dbl(4), it.dbl(5), it.int(6), it.int(7), it.int(8), it.dbl(9)) })
        private val NUTRITION_LOG = Table<NutritionLog>("nutritionLog",
            listOf("id", "day", "loggedAt", "name", "serving", "barcode", "calories", "proteinG", "carbsG", "fatG", "waterMl", "fiberG", "caffeineMg", "sugarG", "sodiumMg", "source"),
            { listOf(it.id, it.day, it.loggedAt, it.name, it.serving, it.barcode, it.calories, it.proteinG, it.carbsG, it.fatG, it.waterMl, it.fiberG, it.caffeineMg, it.sugarG, it.sodiumMg, it.source) },
            {
                NutritionLog(it.getString(0), it.getString(1), it.getLong(2), it.getString(3), it.str(4), it.str(5), it.getDouble(6), it.getDouble(7), it.getDouble(8),
                    it.getDouble(9), it.getDouble(10), it.dbl(11), it.dbl(12), it.dbl(13), it.dbl(14), it.getString(15))
            })
        private val SAVED_MEAL = Table<SavedMealRow>("savedMeal", listOf("id", "name", "createdAtEpochMs", "updatedAtEpochMs", "itemsJson"),
            { listOf(it.id, it.name, it.createdAtEpochMs, it.updatedAtEpochMs, it.itemsJson) },
            { SavedMealRow(it.getString(0), it.getString(1), it.getLong(2), it.getLong(3), it.getString(4)) })
    }
}
