/*
 * Wraps WhoopDao with the app's rules about sources. It picks whose heart-rate samples to show,
 * removes duplicate sleep sessions and series values across sources, applies sport overrides to
 * workouts, and builds the merged daily body view. sourcePolicy is shared state: the merges read
 * its current value, and it is also one of the inputs of bodyDaysFlow. Most other methods forward
 * to the DAO and add fixed limits, day bounds or the COACH_MEMORY device id. The companion's
 * coalesce and merge helpers work on lists alone, without the database.
 */
package app.alvovel.data

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Everything the app stores goes through here. Times are epoch seconds unless named Ms; days are
 * yyyy-MM-dd. The body view merges the sources day by day in precedence order (the policy's
 * primary source first), so a higher source's values win and lower ones only fill gaps.
 */
class WhoopRepository(private val dao: WhoopDao, policy: BodySourcePolicy = BodySourcePolicy.AUTO) {

    /** The user's body-source choice; the body view follows it. */
    val sourcePolicy = MutableStateFlow(policy)

    /** A day's value of a metric series, with the source it came from. */
    data class ResolvedMetricPoint(val day: String, val value: Double, val sourceId: String)

    /** Day and value pairs of one metric, in day order. */
    data class ResolvedSeries(val key: String, val values: List<Pair<String, Double>>)

    /** HR samples of one source over a time window; sourceId is null when no source has any. */
    data class WorkoutHrWindow(val sourceId: String?, val samples: List<HrSample>)

    /**
     * Rows actually added by insert, after duplicates were ignored.
     */
    data class InsertCounts(val hr: Int, val events: Int)

    fun computedDeviceId(deviceId: String): String = BodySourceIds.computed(deviceId)

    suspend fun upsertDevice(id: String, mac: String? = null, name: String? = null) {
        // Reading the stored row first lets a call with null mac or name keep the stored values
        // and keeps firstSeen from the first call; lastSeen always becomes now. A device seen for
        // the first time gets firstSeen equal to lastSeen.
        val existing = dao.device(id)
        // Epoch seconds, like the other times stored here.
        val now = System.currentTimeMillis() / 1000L
        dao.upsertDevice(DeviceRow(id, mac ?: existing?.mac, name ?: existing?.name, existing?.firstSeen ?: now, now))
    }

    /** Stores a batch under deviceId; rows already stored are kept and not counted. */
    suspend fun insert(batch: StreamBatch, deviceId: String): InsertCounts {
        // Both inserts use IGNORE, so samples and events already stored keep their values; each
        // returned list has one executeInsert result per row, -1 for a skipped one, and goes to
        // countInserted. The two inserts commit separately, so if the events insert fails the
        // samples stay stored.
        val hr = dao.insertHrSamples(batch.hr.map { HrSample(deviceId, it.ts, it.bpm) })
        val events = dao.insertEvents(batch.events.map { EventRow(deviceId, it.ts, it.kind, it.payloadJSON) })
        return InsertCounts(hr.countInserted(), events.countInserted())
    }

    /**
     * REPLACE, unlike insert: stored samples with the same key take the new values.
     */
    suspend fun cacheHrSamples(rows: List<HrSample>) = dao.upsertHrSamples(rows)

    suspend fun hrSamples(sourceId: String, fromTs: Long, toTs: Long, limit: Int): List<HrSample> =
        dao.hrSamples(sourceId, fromTs, toTs, limit)

    suspend fun rrIntervals(deviceId: String, fromTs: Long, toTs: Long, limit: Int) = dao.rrIntervals(deviceId, fromTs, toTs, limit)
    suspend fun gravitySamples(deviceId: String, fromTs: Long, toTs: Long, limit: Int) = dao.gravitySamples(deviceId, fromTs, toTs, limit)
    suspend fun respSamples(deviceId: String, fromTs: Long, toTs: Long, limit: Int) = dao.respSamples(deviceId, fromTs, toTs, limit)

    /** The policy's primary source when it has samples in the window, else the source with the most. */
    suspend fun preferredHrWindow(fromTs: Long, toTs: Long, limit: Int): WorkoutHrWindow {
        val counts = dao.hrSampleCounts(fromTs, toTs)
        val primary = sourcePolicy.value.primarySourceId
        // Example: counts {A: 10, B: 30} with primary A picks A; with primary C, or with A at 0,
        // it picks B, the source with most samples. When no source has samples it returns a null
        // source without querying samples.
        val sourceId = primary?.takeIf { (counts[it] ?: 0) > 0 } ?: counts.maxByOrNull { it.value }?.key
            ?: return WorkoutHrWindow(null, emptyList())
        return WorkoutHrWindow(sourceId, dao.hrSamples(sourceId, fromTs, toTs, limit))
    }

    /** HR windows for a workout, its own source first, then the other sources by sample count. */
    suspend fun workoutHrWindows(row: WorkoutRow, endTs: Long, limit: Int): List<WorkoutHrWindow> {
        val counts = dao.hrSampleCounts(row.startTs, endTs)
        // own is the workout's deviceId and its base source, each kept only if it has samples in
        // the window; other sources follow by falling count.
        val own = listOf(row.deviceId, BodySourceIds.baseSource(row.deviceId)).filter { (counts[it] ?: 0) > 0 }
        val others = counts.entries.sortedByDescending { it.value }.map { it.key }.filter { it !in own }
        // distinct removes the repeat when deviceId is its own base source; each source listed
        // costs one samples query.
        return (own + others).distinct().map { WorkoutHrWindow(it, dao.hrSamples(it, row.startTs, endTs, limit)) }
    }

    /**
     * No source with samples gives a window with a null source and no samples.
     */
    suspend fun workoutHrWindow(row: WorkoutRow, endTs: Long, limit: Int): WorkoutHrWindow =
        workoutHrWindows(row, endTs, limit).firstOrNull() ?: WorkoutHrWindow(null, emptyList())

    /**
     * The DAO returns events newest first, so limit keeps the most recent of the window.
     */
    suspend fun events(deviceId: String, fromEpochSec: Long, toEpochSec: Long, limit: Int): List<EventRow> =
        dao.events(deviceId, fromEpochSec, toEpochSec, limit)

    /** Newest first, at most limit rows. */
    suspend fun recentEvents(deviceId: String, fromEpochSec: Long, toEpochSec: Long, limit: Int): List<EventRow> =
        dao.events(deviceId, fromEpochSec, toEpochSec, limit)

    suspend fun deleteEvent(deviceId: String, ts: Long, kind: String) = dao.deleteEvent(deviceId, ts, kind)
    suspend fun deleteEvents(deviceId: String) = dao.deleteEvents(deviceId)

    /**
     * Two separate deletes, each its own transaction; both prefixes go to LIKE as given, so
     * callers add % themselves, unlike deleteEventsByKindPrefix.
     */
    suspend fun deleteConversationEvents(deviceId: String, questionPrefix: String, answerPrefix: String) {
        dao.deleteEventsByKindLike(deviceId, questionPrefix)
        dao.deleteEventsByKindLike(deviceId, answerPrefix)
    }

    // Coach memory events live under their own device id.
    suspend fun writeEvent(entry: EventEntry) {
        // Goes through insert with IGNORE, so an event clashing with a stored one's key is dropped
        // without error.
        insert(StreamBatch(events = listOf(entry)), COACH_MEMORY)
    }

    suspend fun eventsBetween(fromEpochSec: Long, toEpochSec: Long, limit: Int): List<EventRow> =
        dao.events(COACH_MEMORY, fromEpochSec, toEpochSec, limit)

    /**
     * Appends % so LIKE matches every kind starting with prefix; a % or _ inside prefix also acts
     * as a wildcard.
     */
    suspend fun deleteEventsByKindPrefix(prefix: String) = dao.deleteEventsByKindLike(COACH_MEMORY, "$prefix%")
    suspend fun deleteEventsWithEmptyKind() = dao.deleteEventsWithEmptyKind(COACH_MEMORY)

    suspend fun upsertTimelineOutbox(row: TimelineOutboxRow) = dao.upsertTimelineOutbox(row)
    suspend fun timelineOutbox(eventId: String): TimelineOutboxRow? = dao.timelineOutbox(eventId)

    /** Lifestyle rows due at nowMs, earliest retry first. */
    suspend fun readyTimelineOutbox(nowMs: Long, limit: Int): List<TimelineOutboxRow> = dao.readyTimelineOutbox(nowMs, limit, false)

    /** Workout rows (eventId "workout:...") due at nowMs, earliest retry first. */
    suspend fun readyWorkoutTimelineOutbox(nowMs: Long, limit: Int): List<TimelineOutboxRow> = dao.readyTimelineOutbox(nowMs, limit, true)

    /** False when a newer mutation replaced the row meanwhile; that one keeps its own schedule. */
    suspend fun deferTimelineOutbox(row: TimelineOutboxRow, nextAttemptAtMs: Long, error: String?): Boolean =
        dao.deferTimelineOutbox(row.eventId, row.updatedAtEpochMs, nextAttemptAtMs, error) > 0

    /** Removes the sent row unless a newer mutation replaced it meanwhile. */
    suspend fun acknowledgeTimelineOutbox(row: TimelineOutboxRow): Boolean =
        dao.deleteTimelineOutbox(row.eventId, row.updatedAtEpochMs) > 0

    suspend fun clearTimelineOutbox() = dao.clearTimelineOutbox()
    suspend fun timelineOutboxCount(): Int = dao.timelineOutboxCount()

    suspend fun upsertDailyMetrics(rows: List<DailyMetric>) = dao.upsertDailyMetrics(rows)
    suspend fun dailyMetrics(deviceId: String, fromDay: String, toDay: String) = dao.dailyMetrics(deviceId, fromDay, toDay)
    /**
     * FIRST_DAY to LAST_DAY spans every yyyy-MM-dd string, so this reads the source's whole
     * history in day order.
     */
    suspend fun days(sourceId: String): List<DailyMetric> = dao.dailyMetrics(sourceId, FIRST_DAY, LAST_DAY)
    suspend fun deleteComputedDailyInRange(deviceId: String, fromDay: String, toDay: String) = dao.deleteDailyMetrics(deviceId, fromDay, toDay)
    suspend fun metricProvenance(day: String): List<MetricProvenance> = dao.metricProvenance(day)

    suspend fun upsertAppleDaily(rows: List<AppleDaily>) = dao.upsertAppleDaily(rows)
    suspend fun appleDaily(deviceId: String, fromDay: String, toDay: String) = dao.appleDaily(deviceId, fromDay, toDay)

    /** The merged body view for the strap deviceId and every body source; see [mergeBodyDailySources]. */
    fun bodyDaysFlow(deviceId: String = BodySourceIds.STRAP): Flow<List<DailyMetric>> = BodyDaysCombinedFlow(
        arrayOf(
            dao.dailyMetricsFlow(deviceId),
            dao.dailyMetricsFlow(BodySourceIds.computed(deviceId)),
            *PROVIDER_SLOTS.map { dao.dailyMetricsFlow(it) }.toTypedArray(),
            *BodySourceCatalog.activeAndroidV1Sources.map { dao.appleDailyFlow(it) }.toTypedArray(),
            dao.dailyMetricsFlow(BodySourceIds.HEALTH_CONNECT),
            dao.dailyMetricsFlow(BodySourceIds.CLOUD_ACCOUNT),
            sourcePolicy,
        ),
    )

    /**
     * first() takes the combined flow's first emission and then stops collecting, giving a one-off
     * snapshot.
     */
    suspend fun bodyDays(deviceId: String = BodySourceIds.STRAP): List<DailyMetric> = bodyDaysFlow(deviceId).first()
    fun observeDailyMetrics(): Flow<List<DailyMetric>> = bodyDaysFlow()

    /** True from dayStartMs on while today's body row still lacks last night's sleep or recovery. */
    suspend fun shouldForceMorningBodyModelRefresh(nowMs: Long, dayStartMs: Long): Boolean {
        // Before dayStartMs this check doesn't apply.
        if (nowMs < dayStartMs) return false
        // Today's date in the default zone, as the yyyy-MM-dd text that LocalDate.toString gives.
        val today = Instant.ofEpochMilli(nowMs).atZone(ZoneId.systemDefault()).toLocalDate().toString()
        val row = bodyDays().firstOrNull { it.day == today }
        // No row for today gives true. A row with totalSleepMin 420 but recovery null also gives
        // true.
        return row?.totalSleepMin == null || row.recovery == null
    }

    /** True when maintenance is due and today's Google Health row still lacks the night's sleep or vitals. */
    suspend fun shouldRetryIncompleteGoogleMorningEvidence(maintenanceDue: Boolean): Boolean {
        if (!maintenanceDue) return false
        val today = LocalDate.now().toString()
        // Reads that source's own stored row for today, not the merged body view, so other sources
        // can't hide its gaps.
        val row = dao.dailyMetrics(BodySourceIds.GOOGLE_HEALTH_FITBIT, today, today).firstOrNull()
        // True without sleep, or with neither restingHr nor avgHrv; a missing row gives true as
        // well.
        return row?.totalSleepMin == null || (row.restingHr == null && row.avgHrv == null)
    }

    suspend fun upsertSleepSessions(rows: List<SleepSession>) = dao.upsertSleepSessions(rows)

    /**
     * By default at most 5000 sessions, oldest start first.
     */
    suspend fun sleepSessions(sourceId: String, fromTs: Long, toTs: Long, limit: Int = 5_000): List<SleepSession> =
        dao.sleepSessions(sourceId, fromTs, toTs, limit)

    suspend fun deleteComputedSleepSessionsEndingInRange(deviceId: String, fromTs: Long, toTs: Long) =
        dao.deleteSleepSessionsEnding(deviceId, fromTs, toTs)

    /** Sessions ending in the window from the body sources; one overlapping a higher source's session is dropped. */
    suspend fun bodySleepSessionsEnding(fromTs: Long, toTs: Long): List<SleepSession> {
        val out = mutableListOf<SleepSession>()
        // Sources are visited in the policy's order over BODY_ORDER, highest first, and a session
        // is kept only if it overlaps none already kept. The test is strict, so sessions that only
        // touch both stay: a higher source's 100–400 drops a lower one's 300–500 but keeps its
        // 400–450. Sessions of one source are tested only against earlier sources, because out
        // grows after the filter, so a source's own overlapping sessions are all kept.
        for (sourceId in sourcePolicy.value.priority(BODY_ORDER)) {
            dao.sleepSessionsEnding(sourceId, fromTs, toTs)
                .filter { s -> out.none { it.startTs < s.endTs && s.startTs < it.endTs } }
                .let(out::addAll)
        }
        // Gathered source by source, so the list is sorted by start once at the end.
        return out.sortedBy { it.startTs }
    }

    suspend fun upsertMetricSeries(rows: List<MetricSeriesRow>) = dao.upsertMetricSeries(rows)
    suspend fun metricSeries(sourceId: String, key: String, fromDay: String, toDay: String) = dao.metricSeries(sourceId, key, fromDay, toDay)
    suspend fun metricSeriesForDay(sourceId: String, day: String) = dao.metricSeriesForDay(sourceId, day)

    suspend fun replaceMetricSeriesKeysForDay(sourceId: String, day: String, keys: List<String>, rows: List<MetricSeriesRow>) =
        dao.replaceMetricSeriesKeys(sourceId, day, keys, rows)

    /**
     * For [BodySourceIds.BODY_MODEL], the merged view, each day's value comes from the first body source
     * in the policy's order that has one (its raw rows before its computed ones), as in the body view.
     */
    suspend fun resolvedSeries(key: String, sourceId: String, fromDay: String, toDay: String): ResolvedSeries {
        // A single source reads only its own rows. For BODY_MODEL its own rows come first, then
        // each body source in policy order followed by its computed id. If the primary source has
        // day D at 52 and a lower one has D at 48 and E at 50, the result is D 52 and E 50.
        val sources = if (sourceId != BodySourceIds.BODY_MODEL) listOf(sourceId) else
            listOf(sourceId) + sourcePolicy.value.priority(BODY_ORDER).flatMap { listOf(it, BodySourceIds.computed(it)) }
        // flatMap keeps source order, so distinctBy day keeps each day's value from the first
        // source that has it; sourceId rides along for that step and is dropped in the final
        // pairs, whose day order the comparator sets.
        return ResolvedSeries(
            key,
            sources.flatMap { dao.metricSeries(it, key, fromDay, toDay) }
                .map { ResolvedMetricPoint(it.day, it.value, it.deviceId) }
                .distinctBy { it.day }
                .sortedWith(ResolvedSeriesDayComparator())
                .map { it.day to it.value },
        )
    }

    suspend fun upsertJournal(rows: List<JournalEntry>) = dao.upsertJournal(rows)
    suspend fun journal(deviceId: String, fromDay: String, toDay: String) = dao.journal(deviceId, fromDay, toDay)

    suspend fun upsertWorkouts(rows: List<WorkoutRow>) = dao.upsertWorkouts(rows)
    /**
     * At most MAX_ROWS rows, newest start first.
     */
    suspend fun workouts(deviceId: String, fromTs: Long, toTs: Long): List<WorkoutRow> = dao.workouts(deviceId, fromTs, toTs, MAX_ROWS)
    /**
     * A null deviceId reaches the DAO's unfiltered query, so every source is covered.
     */
    suspend fun allWorkouts(start: Long, end: Long, limit: Int): List<WorkoutRow> = dao.workouts(null, start, end, limit)

    /**
     * Workouts of every source starting in the window, with the user's sport choices applied,
     * dismissed detections left out and duplicates merged (WorkoutMergePolicy), newest first.
     */
    suspend fun bodyWorkouts(fromTs: Long, toTs: Long, deviceId: String = BodySourceIds.STRAP): List<WorkoutRow> {
        // Keyed by device and start time; if two overrides share that pair, the later one in the
        // list wins.
        val overrides = dao.sportOverrides().associateBy { it.deviceId to it.startTs }
        // The strap's own rows come from deviceId and its computed source, as in bodyDaysFlow.
        val strapIds = setOf(BodySourceIds.STRAP, BodySourceIds.computed(BodySourceIds.STRAP))
        // With the default strap deviceId, ownIds equals strapIds and every row passes. With
        // another deviceId X, rows of the strap and its computed id are dropped and X's are kept,
        // along with all non-strap sources. An override changes only the sport of the row it
        // matches.
        val ownIds = setOf(deviceId, BodySourceIds.computed(deviceId))
        val rows = dao.workouts(null, fromTs, toTs, MAX_ROWS)
            .filter { it.deviceId in ownIds || it.deviceId !in strapIds }
            .map { row -> overrides[row.deviceId to row.startTs]?.let { row.copy(sport = it.sport) } ?: row }
        return WorkoutMergePolicy.merge(rows, dao.dismissedWorkouts())
    }

    /** A row shown under the user's sport choice is stored under its own sport: the stored row and the choice both go. */
    suspend fun deleteWorkout(row: WorkoutRow) {
        // An override whose sport equals row.sport means the row is shown with the override while
        // the stored row keeps its original sport, so deleting by row.sport would match nothing.
        // In that case every workout of the device at that start goes, and the override with it;
        // otherwise one row is deleted by device, start and sport.
        val override = dao.sportOverrides().firstOrNull { it.deviceId == row.deviceId && it.startTs == row.startTs && it.sport == row.sport }
        if (override == null) return dao.deleteWorkout(row.deviceId, row.startTs, row.sport)
        dao.deleteWorkoutsAtStart(row.deviceId, row.startTs)
        dao.deleteSportOverride(row.deviceId, row.startTs)
    }
    suspend fun deleteWorkoutsAtStart(deviceId: String, startTs: Long) = dao.deleteWorkoutsAtStart(deviceId, startTs)
    suspend fun deleteAllWorkouts(deviceId: String) = dao.deleteWorkouts(deviceId, Long.MIN_VALUE, Long.MAX_VALUE)
    suspend fun deleteComputedWorkouts(deviceId: String, fromTs: Long, toTs: Long) = dao.deleteWorkouts(deviceId, fromTs, toTs)

    /** Keeps the detected workout out of the workout list, also when detection runs again. */
    suspend fun dismissDetected(row: WorkoutRow) = dao.insertDismissed(DismissedWorkout(row.deviceId, row.startTs, row.endTs))

    /**
     * A detected workout becomes a manual row of the live-workout log with the sport; other rows
     * keep their source and get a sport override that survives re-imports.
     */
    suspend fun changeWorkoutSport(row: WorkoutRow, sport: String) {
        // Computed sources are told apart by BodySourceIds.isComputed on the lowercased source.
        // Such a row is deleted under its current sport and stored again under LOCAL_WORKOUTS as
        // manual with its times and figures, so deletes by the computed deviceId no longer reach
        // it.
        if (BodySourceIds.isComputed(row.source.lowercase())) {
            dao.deleteWorkout(row.deviceId, row.startTs, row.sport)
            dao.upsertWorkouts(listOf(row.copy(deviceId = BodySourceIds.LOCAL_WORKOUTS, sport = sport, source = "manual")))
        } else {
            // The stored row is left as it is; bodyWorkouts applies this override, stamped in
            // epoch seconds, when it reads the row.
            dao.upsertSportOverride(WorkoutSportOverride(row.deviceId, row.startTs, sport, System.currentTimeMillis() / 1000L))
        }
    }

    suspend fun saveManualWorkout(row: WorkoutRow, replacing: WorkoutRow?) {
        // The replaced row goes through deleteWorkout first, so an edit that changes start time or
        // sport doesn't leave the old row behind, and a row shown under an override loses that
        // override too.
        replacing?.let { deleteWorkout(it) }
        dao.upsertWorkouts(listOf(row))
    }

    suspend fun upsertStrengthSets(rows: List<StrengthSetRecord>) = dao.upsertStrengthSets(rows)
    suspend fun strengthSets(sourceId: String, workoutStartTs: Long) = dao.strengthSets(sourceId, workoutStartTs)
    /**
     * At most MAX_ROWS sets.
     */
    suspend fun recentStrengthSets(sourceId: String, exerciseName: String) = dao.recentStrengthSets(sourceId, exerciseName, MAX_ROWS)

    /**
     * Removes the rows of LEGACY_DEMO_SOURCE from every device table and its device row in one
     * transaction.
     */
    suspend fun removeLegacySyntheticDemoSource() = dao.deleteDeviceData(LEGACY_DEMO_SOURCE)

    suspend fun upsertNutritionLog(row: NutritionLog) = dao.upsertNutritionLog(row)
    fun nutritionLogsFlow(day: String): Flow<List<NutritionLog>> = dao.nutritionLogsFlow(day)
    suspend fun latestNutritionLogWithBarcode(barcode: String): NutritionLog? = dao.latestNutritionLogWithBarcode(barcode)
    suspend fun deleteNutritionLog(id: String) = dao.deleteNutritionLog(id)
    suspend fun upsertSavedMeal(row: SavedMealRow) = dao.upsertSavedMeal(row)
    fun savedMealsFlow(): Flow<List<SavedMealRow>> = dao.savedMealsFlow()

    companion object {
        // FIRST_DAY and LAST_DAY bound every yyyy-MM-dd day when compared as text.
        private const val FIRST_DAY = "0000-01-01"
        private const val LAST_DAY = "9999-12-31"
        // Row cap for the workout and strength queries that take no limit from their caller.
        private const val MAX_ROWS = 20_000
        // Device id for coach memory events, kept apart from the ids of real sources.
        private const val COACH_MEMORY = "alvovel-coach-memory"
        private const val LEGACY_DEMO_SOURCE = "alvovel-demo"

        // Daily-metric slots 2-9 of the body flow; BodyDaysCombinedFlow keeps the active direct providers.
        private val PROVIDER_SLOTS = listOf(
            BodySourceIds.GOOGLE_HEALTH_FITBIT, BodySourceIds.computed(BodySourceIds.GOOGLE_HEALTH_FITBIT),
            BodySourceIds.SAMSUNG_HEALTH, BodySourceIds.computed(BodySourceIds.SAMSUNG_HEALTH),
            BodySourceIds.GARMIN, BodySourceIds.OURA, BodySourceIds.POLAR, BodySourceIds.WITHINGS,
        )

        // Default precedence, highest first (as SourceTruthAudit): direct providers, the hubs, the
        // strap, and the cloud copy last, so local evidence always wins.
        private val BODY_ORDER = listOf(
            BodySourceIds.GOOGLE_HEALTH_FITBIT, BodySourceIds.GARMIN, BodySourceIds.OURA, BodySourceIds.POLAR,
            BodySourceIds.WITHINGS, BodySourceIds.SAMSUNG_HEALTH, BodySourceIds.WHOOP_OFFICIAL,
            BodySourceIds.HEALTH_CONNECT, BodySourceIds.APPLE_HEALTH, BodySourceIds.STRAP, BodySourceIds.CLOUD_ACCOUNT,
        )

        /** new's values, with old's filling the fields new lacks. */
        fun coalesceDaily(new: DailyMetric, old: DailyMetric): DailyMetric = new.copy(
            totalSleepMin = new.totalSleepMin ?: old.totalSleepMin,
            efficiency = new.efficiency ?: old.efficiency,
            deepMin = new.deepMin ?: old.deepMin,
            remMin = new.remMin ?: old.remMin,
            lightMin = new.lightMin ?: old.lightMin,
            disturbances = new.disturbances ?: old.disturbances,
            restingHr = new.restingHr ?: old.restingHr,
            avgHrv = new.avgHrv ?: old.avgHrv,
            recovery = new.recovery ?: old.recovery,
            strain = new.strain ?: old.strain,
            exerciseCount = new.exerciseCount ?: old.exerciseCount,
            spo2Pct = new.spo2Pct ?: old.spo2Pct,
            skinTempDevC = new.skinTempDevC ?: old.skinTempDevC,
            respRateBpm = new.respRateBpm ?: old.respRateBpm,
            steps = new.steps ?: old.steps,
            activeKcalEst = new.activeKcalEst ?: old.activeKcalEst,
            activeMinutes = new.activeMinutes ?: old.activeMinutes,
            zoneMinutes = new.zoneMinutes ?: old.zoneMinutes,
        )

        // The same fill rule as coalesceDaily, for the activity fields; deviceId and day come from
        // new.
        fun coalesceAppleDaily(new: AppleDaily, old: AppleDaily): AppleDaily = new.copy(
            steps = new.steps ?: old.steps,
            activeKcal = new.activeKcal ?: old.activeKcal,
            basalKcal = new.basalKcal ?: old.basalKcal,
            vo2max = new.vo2max ?: old.vo2max,
            avgHr = new.avgHr ?: old.avgHr,
            maxHr = new.maxHr ?: old.maxHr,
            walkingHr = new.walkingHr ?: old.walkingHr,
            weightKg = new.weightKg ?: old.weightKg,
        )

        /** One row per day: a's rows win, b's fill their gaps; days in order. */
        fun mergeDaily(a: List<DailyMetric>, b: List<DailyMetric>): List<DailyMetric> {
            // b goes in first and a after it, and each later row is coalesced over the one stored
            // for its day, so a wins. If b has day D with sleep 400 and steps 5000 and a has D
            // with sleep 420 and no steps, the result has sleep 420, steps 5000 and a's deviceId.
            // Two rows of one list on the same day merge too, the later one winning.
            val byDay = LinkedHashMap<String, DailyMetric>()
            (b + a).forEach { row -> byDay[row.day] = byDay[row.day]?.let { coalesceDaily(row, it) } ?: row }
            // LinkedHashMap keeps first-seen order, so the final sort sets the day order.
            return byDay.values.sortedWith(DailyDayComparator())
        }

        /**
         * The body view: each source's raw rows over its computed ("-alvovel") rows, with its activity
         * totals (steps, active kcal) taking priority; then the sources merged per day in the policy's
         * precedence. Before the policy's epoch day the previous primary source leads.
         */
        fun mergeBodyDailySources(
            strap: List<DailyMetric>,
            strapComputed: List<DailyMetric>,
            directProviders: List<DailyMetric>,
            healthConnect: List<DailyMetric>,
            activity: List<AppleDaily>,
            cloud: List<DailyMetric>,
            policy: BodySourcePolicy,
        ): List<DailyMetric> {
            // All daily rows go into one list and are regrouped by base source, so which parameter
            // a row came in does not affect its rank.
            val rows = strap + strapComputed + directProviders + healthConnect + cloud
            // Activity rows are grouped by base source too, so they join the daily rows of the
            // same source.
            val activityBySource = activity.groupBy { BodySourceIds.baseSource(it.deviceId) }
            // A source that has only activity rows still gets an entry.
            val bySource = (rows.map { BodySourceIds.baseSource(it.deviceId) } + activityBySource.keys).distinct().associateWith { source ->
                val own = rows.filter { BodySourceIds.baseSource(it.deviceId) == source }
                // Within one source, raw rows win over computed ones.
                val merged = mergeDaily(own.filterNot { BodySourceIds.isComputed(it.deviceId) }, own.filter { BodySourceIds.isComputed(it.deviceId) })
                // Activity rows become daily rows that carry only steps and activeKcalEst.
                val totals = activityBySource[source].orEmpty().map { DailyMetric(it.deviceId, it.day, steps = it.steps, activeKcalEst = it.activeKcal) }
                // The activity totals win: a daily steps of 8000 gives way to an activity value of
                // 9500, while a missing activity value keeps the 8000.
                mergeDaily(totals, merged).associateBy { it.day }
            }
            // current ranks sources by the active policy over BODY_ORDER.
            val current = policy.priority(BODY_ORDER)
            // before ranks them as if previousPrimarySourceId were primary, with the
            // BodySourcePolicy defaults for everything else.
            val before = BodySourcePolicy(primarySourceId = policy.previousPrimarySourceId).priority(BODY_ORDER)
            // Days come from every source and sort as text, which is chronological for yyyy-MM-dd.
            return bySource.values.flatMap { it.keys }.distinct().sorted().map { day ->
                val order = if (policy.epochStartDay != null && day < policy.epochStartDay) before else current
                // Days before epochStartDay use the before order, and with no epochStartDay every
                // day uses current. Ranked sources with data come first, then any source the order
                // lacks, alphabetically, so such sources only fill gaps.
                val sources = order.filter { it in bySource } + bySource.keys.filterNot { it in order }.sorted()
                // Every day has a row from at least one source, so reduce never sees an empty
                // list; acc stays the higher source and next only fills its nulls, so the result
                // keeps the top source's deviceId.
                sources.mapNotNull { bySource.getValue(it)[day] }.reduce { acc, next -> coalesceDaily(acc, next) }
            }
        }

        // Uses the process-wide database and the policy that BodySourcePolicyStore reads for this
        // context.
        fun from(context: Context): WhoopRepository =
            WhoopRepository(WhoopDatabase.get(context).whoopDao(), BodySourcePolicyStore.read(context))
    }
}
