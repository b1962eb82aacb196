/*
 * Declares the storage queries the app runs: raw sensor streams per device, stored events, a
 * timeline outbox, transformation plans, daily and per-day metrics, sleep, workouts, strength sets
 * and nutrition. Every method except the Flow queries suspends, so callers run them from a
 * coroutine; the Flow queries return at once and deliver rows as they are collected. Per-device
 * methods take deviceId first, and range reads take fromTs/toTs or fromDay/toDay, most with a
 * limit capping the rows returned.
 */
package app.alvovel.data

import kotlinx.coroutines.flow.Flow

/** Queries over alvovel.db; times are epoch seconds unless named Ms, days are yyyy-MM-dd. */
interface WhoopDao {
    /**
     * Nullable, so callers must handle an id with no stored device.
     */
    suspend fun device(id: String): DeviceRow?
    suspend fun upsertDevice(row: DeviceRow)

    /** INSERT OR IGNORE; -1 marks a row already stored. */
    suspend fun insertHrSamples(rows: List<HrSample>): List<Long>
    /**
     * Unlike insertHrSamples this returns nothing, so a caller cannot tell stored rows from
     * skipped ones here.
     */
    suspend fun upsertHrSamples(rows: List<HrSample>)
    /**
     * The sensor reads share one shape, deviceId, an epoch-second range and a limit, so a long
     * window can come back cut at limit rows.
     */
    suspend fun hrSamples(deviceId: String, fromTs: Long, toTs: Long, limit: Int): List<HrSample>
    /** Sample count per device in [fromTs, toTs]. */
    suspend fun hrSampleCounts(fromTs: Long, toTs: Long): Map<String, Int>
    suspend fun rrIntervals(deviceId: String, fromTs: Long, toTs: Long, limit: Int): List<RrInterval>
    suspend fun gravitySamples(deviceId: String, fromTs: Long, toTs: Long, limit: Int): List<GravitySample>
    suspend fun respSamples(deviceId: String, fromTs: Long, toTs: Long, limit: Int): List<RespSample>

    suspend fun insertEvents(rows: List<EventRow>): List<Long>
    /** Newest first. */
    suspend fun events(deviceId: String, fromTs: Long, toTs: Long, limit: Int): List<EventRow>
    suspend fun deleteEvent(deviceId: String, ts: Long, kind: String)
    suspend fun deleteEvents(deviceId: String)
    suspend fun deleteEventsByKindLike(deviceId: String, pattern: String)
    suspend fun deleteEventsWithEmptyKind(deviceId: String)

    /**
     * timelineOutbox reads a single row by eventId and is null when none is stored.
     */
    suspend fun upsertTimelineOutbox(row: TimelineOutboxRow)
    suspend fun timelineOutbox(eventId: String): TimelineOutboxRow?
    /** Rows due at nowMs, in retry order; workoutIds picks workout rows (eventId workout:...) or the rest. */
    suspend fun readyTimelineOutbox(nowMs: Long, limit: Int, workoutIds: Boolean): List<TimelineOutboxRow>
    /** Changes the row only while it is the stored version (same updatedAtEpochMs). */
    suspend fun deferTimelineOutbox(eventId: String, updatedAtEpochMs: Long, nextAttemptEpochMs: Long, error: String?): Int
    /**
     * Takes the same version stamp as deferTimelineOutbox, so the caller needs the
     * updatedAtEpochMs of the row it holds, and gets an Int back to check.
     */
    suspend fun deleteTimelineOutbox(eventId: String, updatedAtEpochMs: Long): Int
    /**
     * Neither call takes a filter: clearing empties the whole outbox and the count covers every
     * row.
     */
    suspend fun clearTimelineOutbox()
    suspend fun timelineOutboxCount(): Int

    suspend fun transformationProfile(id: String): TransformationProfileRow?
    suspend fun upsertTransformationProfile(row: TransformationProfileRow)
    /**
     * Null when no plan is active; activateTransformationPlan is the call that replaces it.
     */
    suspend fun activeTransformationPlan(): TransformationPlanRow?
    suspend fun transformationPlanHistory(): List<TransformationPlanRow>
    /**
     * A plain Int, so callers always get a number even before any plan is stored.
     */
    suspend fun latestTransformationPlanVersion(): Int
    /** Retires the active plan and stores row as the new one, in one transaction. */
    suspend fun activateTransformationPlan(row: TransformationPlanRow)
    suspend fun clearTransformationPlans()
    suspend fun clearTransformationProfiles()

    /**
     * Daily rows are keyed by deviceId and a yyyy-MM-dd day; strings of that form sort in date
     * order, so fromDay and toDay bound the range as dates would.
     */
    suspend fun upsertDailyMetrics(rows: List<DailyMetric>)
    suspend fun dailyMetrics(deviceId: String, fromDay: String, toDay: String): List<DailyMetric>
    /**
     * dailyMetricsFlow watches one device and allDailyMetricsFlow every device.
     */
    fun dailyMetricsFlow(deviceId: String): Flow<List<DailyMetric>>
    fun allDailyMetricsFlow(): Flow<List<DailyMetric>>
    suspend fun deleteDailyMetrics(deviceId: String, fromDay: String, toDay: String)
    suspend fun metricProvenance(day: String): List<MetricProvenance>

    suspend fun upsertAppleDaily(rows: List<AppleDaily>)
    suspend fun appleDaily(deviceId: String, fromDay: String, toDay: String): List<AppleDaily>
    fun appleDailyFlow(deviceId: String): Flow<List<AppleDaily>>

    suspend fun upsertSleepSessions(rows: List<SleepSession>)
    /** Sessions starting in [fromTs, toTs]. */
    suspend fun sleepSessions(deviceId: String, fromTs: Long, toTs: Long, limit: Int): List<SleepSession>
    /** Sessions ending in [fromTs, toTs]. */
    suspend fun sleepSessionsEnding(deviceId: String, fromTs: Long, toTs: Long): List<SleepSession>
    /**
     * Deletes by end time, matching sleepSessionsEnding rather than sleepSessions, which ranges on
     * start.
     */
    suspend fun deleteSleepSessionsEnding(deviceId: String, fromTs: Long, toTs: Long)

    suspend fun upsertMetricSeries(rows: List<MetricSeriesRow>)
    /**
     * Reads one key over a day range; MoodStore passes the same day as both bounds to read a
     * single day.
     */
    suspend fun metricSeries(deviceId: String, key: String, fromDay: String, toDay: String): List<MetricSeriesRow>
    /**
     * Every key of one day, unlike metricSeries, which reads one key.
     */
    suspend fun metricSeriesForDay(deviceId: String, day: String): List<MetricSeriesRow>
    /** Deletes the day's rows under keys, then stores rows, in one transaction. */
    suspend fun replaceMetricSeriesKeys(deviceId: String, day: String, keys: List<String>, rows: List<MetricSeriesRow>)

    suspend fun upsertJournal(rows: List<JournalEntry>)
    suspend fun journal(deviceId: String, fromDay: String, toDay: String): List<JournalEntry>

    suspend fun upsertWorkouts(rows: List<WorkoutRow>)
    /** Workouts starting in [fromTs, toTs], newest first. */
    suspend fun workouts(deviceId: String?, fromTs: Long, toTs: Long, limit: Int): List<WorkoutRow>
    /**
     * deleteWorkout needs the sport as well as the start, while deleteWorkoutsAtStart takes only
     * the start and so removes a workout whatever its sport.
     */
    suspend fun deleteWorkout(deviceId: String, startTs: Long, sport: String)
    suspend fun deleteWorkoutsAtStart(deviceId: String, startTs: Long)
    suspend fun deleteWorkouts(deviceId: String, fromTs: Long, toTs: Long)
    /**
     * Overrides are read back all at once and removed by deviceId and startTs.
     */
    suspend fun upsertSportOverride(row: WorkoutSportOverride)
    suspend fun sportOverrides(): List<WorkoutSportOverride>
    suspend fun deleteSportOverride(deviceId: String, startTs: Long)
    /**
     * Dismissals are added and listed here; no call in this interface removes a single one.
     */
    suspend fun insertDismissed(row: DismissedWorkout)
    suspend fun dismissedWorkouts(): List<DismissedWorkout>

    suspend fun upsertStrengthSets(rows: List<StrengthSetRecord>)
    /**
     * Sets of one workout, found by sourceId and its start time.
     */
    suspend fun strengthSets(sourceId: String, workoutStartTs: Long): List<StrengthSetRecord>
    /** The exercise's sets, newest workout first. */
    suspend fun recentStrengthSets(sourceId: String, exerciseName: String, limit: Int): List<StrengthSetRecord>

    /** Removes every row that deviceId owns in the per-device tables. */
    suspend fun deleteDeviceData(deviceId: String)

    /**
     * Logs are written one row at a time and removed by id.
     */
    suspend fun upsertNutritionLog(row: NutritionLog)
    /** The day's logs, newest first. */
    fun nutritionLogsFlow(day: String): Flow<List<NutritionLog>>
    /** The newest log with this barcode. */
    suspend fun latestNutritionLogWithBarcode(barcode: String): NutritionLog?
    suspend fun deleteNutritionLog(id: String)
    /**
     * Saved meals are written one row at a time and read only through savedMealsFlow.
     */
    suspend fun upsertSavedMeal(row: SavedMealRow)
    /** Most recently updated first. */
    fun savedMealsFlow(): Flow<List<SavedMealRow>>
}
