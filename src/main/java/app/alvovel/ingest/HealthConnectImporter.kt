/*
 * Reads fifteen Health Connect record types for a time window and turns them into daily metrics,
 * activity rows, sleep sessions, workouts and raw heart-rate samples, all under one device id.
 * import builds the range, reads each permitted type through readAll's paging, and hands a Records
 * bundle to store, which does all shaping and writing. Inside store, a shared map of DayAcc
 * buckets keyed by local yyyy-MM-dd day collects heart-rate, point-signal and body values. Steps
 * and energy go through originTotals, and sleep and workouts go through their own selectors.
 * Everything meets again when the per-day rows are built and merged with the rows already stored
 * for those days.
 */
package app.alvovel.ingest

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.BasalBodyTemperatureRecord
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RespiratoryRateRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.Vo2MaxRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import app.alvovel.data.AppleDaily
import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import app.alvovel.data.HrRow
import app.alvovel.data.ImportSummary
import app.alvovel.data.MetricSeriesRow
import app.alvovel.data.SleepSession
import app.alvovel.data.StreamBatch
import app.alvovel.data.WhoopRepository
import app.alvovel.data.WorkoutRow
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.jvm.internal.Ref
import kotlin.math.roundToLong
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads Health Connect into the "health-connect" source. Every signal is kept apart by origin
 * package and one origin is chosen per day (or per import for raw heart rate), so two apps
 * writing the same steps, sleep or workout are never added together.
 */
object HealthConnectImporter {
    /**
     * Used both as the device name in upsertDevice and as the source label of every ImportSummary.
     */
    private const val SOURCE = "Health Connect"
    /**
     * Every row written by store, whatever its origin package, is filed under this single device
     * id.
     */
    private const val DEVICE_ID = BodySourceIds.HEALTH_CONNECT
    /**
     * Metric-series key for daily absolute temperatures; store writes it and reads it back as the
     * baseline for later deviations.
     */
    private const val TEMP_ABS_KEY = "hc_body_temp_abs_c"

    /**
     * Feeds PERMISSIONS only. import lists the same fifteen types itself, so adding a type means
     * changing this list, Records and import together.
     */
    private val READ_TYPES: List<KClass<out Record>> = listOf(
        HeartRateRecord::class, StepsRecord::class, WeightRecord::class, Vo2MaxRecord::class,
        TotalCaloriesBurnedRecord::class, ActiveCaloriesBurnedRecord::class, SleepSessionRecord::class,
        RestingHeartRateRecord::class, RespiratoryRateRecord::class, OxygenSaturationRecord::class,
        HeartRateVariabilityRmssdRecord::class, ExerciseSessionRecord::class, DistanceRecord::class,
        BodyTemperatureRecord::class, BasalBodyTemperatureRecord::class,
    )

    /** Read access the importer asks for; any one of them granted is enough to import. */
    val PERMISSIONS: Set<String> = READ_TYPES.map { HealthPermission.getReadPermission(it) }.toSet()

    /**
     * Passes through the client library's availability code; getOrCreate in client throws when
     * Health Connect is unavailable, so this status is the check to make first.
     */
    fun sdkStatus(context: Context): Int = HealthConnectClient.getSdkStatus(context)

    fun client(context: Context): HealthConnectClient = HealthConnectClient.getOrCreate(context)

    data class OriginPointValue(val packageName: String, val ts: Long, val value: Double)
    data class OriginIntervalValue(val sourcePackage: String, val startTs: Long, val endTs: Long, val value: Double)
    data class ActiveKcalEvidence(val sourcePackage: String, val startTs: Long, val endTs: Long, val value: Double)
    data class IntervalValue(val startEpochSec: Long, val endEpochSec: Long, val value: Double)
    data class StepOriginTotal(val packageName: String, val steps: Long)
    data class EnergyOriginTotal(val packageName: String, val value: Double)
    data class OriginPointMean(val packageName: String, val sampleCount: Long, val mean: Double)
    /**
     * lastSampleEpoch is 0 for an origin whose records hold no samples, so that origin loses any
     * tie on the second key.
     */
    data class HeartRateOriginEvidence(val packageName: String, val sampleCount: Long, val lastSampleEpoch: Long)
    /**
     * day is the key selectWorkoutSessions groups by, and row is the un-enriched workout.
     */
    data class WorkoutOriginCandidate(val packageName: String, val day: String, val row: WorkoutRow)
    /**
     * asleepMin equals deepMin + remMin + lightMin, because lightMin also counts generic sleeping
     * and ASLEEP_STAGES holds exactly those four stages.
     */
    data class StageTotals(val asleepMin: Double, val deepMin: Double, val remMin: Double, val lightMin: Double, val awakeEvents: Int, val stagesJson: String?)

    data class SleepCandidate(
        val day: String,
        val startTs: Long,
        val endTs: Long,
        val sourcePackage: String,
        val totalMin: Double,
        val stageTotals: StageTotals?,
    ) {
        // True exactly when stageTotals() found a light, deep or REM stage; sessions with only
        // generic sleep or awake stages give false.
        val hasDetailedStages: Boolean get() = stageTotals != null
    }

    /** One day's running values; sums with counts, latest-reading values with their time. */
    class DayAcc {
        var hrSum = 0L
        /**
         * The average is computed with integer division of hrSum by hrCount, which truncates:
         * samples of 72 and 73 give 145 / 2 = 72.
         */
        var hrCount = 0
        /**
         * 0 means no sample; the activity row turns 0 into a null maxHr through takeIf { it > 0 }.
         */
        var hrMax = 0L
        var rhrSum = 0L
        var rhrCount = 0
        var hrvSum = 0.0
        var hrvCount = 0
        var spo2Sum = 0.0
        var spo2Count = 0
        var respSum = 0.0
        var respCount = 0
        var tempSum = 0.0
        var tempCount = 0
        var vo2max: Double? = null
        /**
         * Starts at Long.MIN_VALUE so that no real epoch second compares as earlier than it.
         */
        var vo2maxTs = Long.MIN_VALUE
        var weightKg: Double? = null
        var weightTs = Long.MIN_VALUE
    }

    /** The records of one read, by type. */
    data class Records(
        val heartRate: List<HeartRateRecord> = emptyList(),
        val steps: List<StepsRecord> = emptyList(),
        val weight: List<WeightRecord> = emptyList(),
        val vo2max: List<Vo2MaxRecord> = emptyList(),
        val totalKcal: List<TotalCaloriesBurnedRecord> = emptyList(),
        val activeKcal: List<ActiveCaloriesBurnedRecord> = emptyList(),
        val sleep: List<SleepSessionRecord> = emptyList(),
        val restingHr: List<RestingHeartRateRecord> = emptyList(),
        val respiratoryRate: List<RespiratoryRateRecord> = emptyList(),
        val spo2: List<OxygenSaturationRecord> = emptyList(),
        val hrv: List<HeartRateVariabilityRmssdRecord> = emptyList(),
        val exercise: List<ExerciseSessionRecord> = emptyList(),
        val distance: List<DistanceRecord> = emptyList(),
        val bodyTemperature: List<BodyTemperatureRecord> = emptyList(),
        val basalTemperature: List<BasalBodyTemperatureRecord> = emptyList(),
    )

    /**
     * Imports the last [days] local days up to now; null reads everything Health Connect holds.
     * Only record types whose read permission is granted are read.
     */
    suspend fun import(context: Context, repository: WhoopRepository, days: Long?): ImportSummary {
        val client = client(context)
        /**
         * Fetched once; every read below checks its type against this set, so the import sees a
         * single snapshot of what was granted.
         */
        val granted = client.permissionController.getGrantedPermissions()
        val zone = ZoneId.systemDefault()
        val now = Instant.now()
        /**
         * With days null the filter is open at the start, so readAll pages through the whole
         * stored history up to now.
         */
        val range = if (days == null) {
            TimeRangeFilter.before(now)
        } else {
            // days is raised to at least 1, so 0 or a negative value means today only. With days =
            // 7 the start is local midnight six days ago, which covers seven calendar days
            // including today.
            TimeRangeFilter.between(LocalDate.now(zone).minusDays(days.coerceAtLeast(1L) - 1L).atStartOfDay(zone).toInstant(), now)
        }
        /**
         * An ungranted type yields an empty list instead of a failed request, so a partial grant
         * still imports the other types.
         */
        suspend fun <T : Record> read(type: KClass<T>): List<T> =
            if (HealthPermission.getReadPermission(type) in granted) readAll(client, type, range) else emptyList()
        /**
         * The reads run one after another. Arguments are positional, but each field has its own
         * record type, so a misordered argument fails to compile.
         */
        val records = Records(
            read(HeartRateRecord::class), read(StepsRecord::class), read(WeightRecord::class), read(Vo2MaxRecord::class),
            read(TotalCaloriesBurnedRecord::class), read(ActiveCaloriesBurnedRecord::class), read(SleepSessionRecord::class),
            read(RestingHeartRateRecord::class), read(RespiratoryRateRecord::class), read(OxygenSaturationRecord::class),
            read(HeartRateVariabilityRmssdRecord::class), read(ExerciseSessionRecord::class), read(DistanceRecord::class),
            read(BodyTemperatureRecord::class), read(BasalBodyTemperatureRecord::class),
        )
        /**
         * store gets the same zone that bounded the range, so day keys line up with the requested
         * local days.
         */
        return store(repository, records, zone)
    }

    /**
     * Collects every page in memory before returning. With an open range this can be the full
     * history of a type.
     */
    private suspend fun <T : Record> readAll(client: HealthConnectClient, type: KClass<T>, range: TimeRangeFilter): List<T> {
        val out = ArrayList<T>()
        var pageToken: String? = null
        do {
            // The first request goes out with a null token; each later request carries the token
            // from the previous response, and the loop ends when a response returns none.
            val response = client.readRecords(ReadRecordsRequest(type, range, pageToken = pageToken))
            out += response.records
            pageToken = response.pageToken
        } while (pageToken != null)
        return out
    }

    /** Turns one read into the source's rows and stores them, merged with the stored days. */
    internal suspend fun store(repository: WhoopRepository, records: Records, zone: ZoneId): ImportSummary {
        // Shared per-day state, keyed by local yyyy-MM-dd. The heart-rate pass, seedDays and the
        // VO2 max and weight collectors fill it; the temperature step and both row builders read
        // it.
        val dayAccs = HashMap<String, DayAcc>()

        // Raw heart rate from one origin only: the one with most samples, then the latest sample.
        val hrOrigin = records.heartRate.groupBy { it.metadata.dataOrigin.packageName }
            .map { (pkg, rs) -> HeartRateOriginEvidence(pkg, rs.sumOf { it.samples.size.toLong() }, rs.maxOf { r -> r.samples.maxOfOrNull { it.time.epochSecond } ?: 0L }) }
            .maxWithOrNull(compareBy(HeartRateOriginSampleCountKey, HeartRateOriginLastSampleEpochKey))?.packageName
        // Receives every accepted sample of the chosen origin as an epoch second and an Int bpm,
        // for the raw stream insert.
        val hrRows = ArrayList<HrRow>()
        // The helper built over zone and dayAccs is applied to each accepted sample before hrMax
        // and hrRows are updated.
        val addHr = HealthConnectImporter_import_9(zone, dayAccs)
        // Only the chosen origin's records pass. With no heart-rate records hrOrigin is null, no
        // package matches, and the loop adds nothing.
        records.heartRate.filter { it.metadata.dataOrigin.packageName == hrOrigin }.forEach { r ->
            r.samples.filter { positiveBpm(it.beatsPerMinute.toDouble()) }.forEach { s ->
                addHr(s)
                // hrMax is kept as Long straight from beatsPerMinute, as the highest accepted
                // sample of the day.
                dayAccs.bucket(dayOf(zone, s.time)).apply { hrMax = maxOf(hrMax, s.beatsPerMinute) }
                // bpm is narrowed to Int for the stream row.
                hrRows += HrRow(s.time.epochSecond, s.beatsPerMinute.toInt())
            }
        }

        // Point signals: per day the origin with the best priority, then most readings, then the latest.
        val rhr = ArrayList<OriginPointValue>().also { l -> records.restingHr.forEach(RestingHeartRateOriginCollector(l)) }
        val hrv = ArrayList<OriginPointValue>().also { l -> records.hrv.forEach(HrvRecordCollector(l)) }
        val spo2 = ArrayList<OriginPointValue>().also { l -> records.spo2.forEach(Spo2RecordCollector(l)) }
        val resp = ArrayList<OriginPointValue>().also { l -> records.respiratoryRate.forEach(RespiratoryRateCollector(l)) }
        // Body and basal temperatures go into one list, so they compete in a single per-day origin
        // choice rather than being averaged together.
        val temp = ArrayList<OriginPointValue>().also { l ->
            records.bodyTemperature.forEach(BodyTemperatureCollector(l))
            records.basalTemperature.forEach(BasalBodyTemperatureCollector(l))
        }
        // Readings outside the range are dropped before the origin choice, so an origin whose
        // readings are all out of range cannot win a day.
        seedDays(rhr, zone, dayAccs, RESTING_RHR_HC_RANGE::contains, RhrSeeder)
        seedDays(hrv, zone, dayAccs, HRV_RANGE_MS::contains, HrvSeeder)
        // SpO2 has no range check, so every reading takes part.
        seedDays(spo2, zone, dayAccs, { true }, HealthConnectImporter_import_30)
        seedDays(resp, zone, dayAccs, HealthConnectImporter_import_31, HealthConnectImporter_import_32)
        seedDays(temp, zone, dayAccs, HealthConnectImporter_import_33, HealthConnectImporter_import_34)
        // VO2 max and weight skip origin selection; the collectors write straight into the day
        // buckets.
        records.vo2max.forEach(Vo2MaxCollector(zone, dayAccs))
        records.weight.forEach(WeightCollector(zone, dayAccs))

        // Activity totals: per day the origin with the best priority, then the largest total.
        val stepEvidence = ArrayList<OriginIntervalValue>().also { l -> records.steps.forEach(StepEvidenceCollector(l)) }
        val totalKcalEvidence = ArrayList<OriginIntervalValue>().also { l -> records.totalKcal.forEach(HealthConnectImporter_import_6(l)) }
        // Active kcal stays in its own evidence type because the exercise collector also uses
        // these records to prorate energy per workout.
        val activeKcalRecords = ArrayList<ActiveKcalEvidence>().also { l -> records.activeKcal.forEach(HealthConnectImporter_import_7(l)) }
        // Each origin's day total is rounded before the choice, e.g. 8123.6 becomes 8124. maxWith
        // cannot meet an empty group, because groupBy never builds one.
        val steps = originTotals(stepEvidence, zone).mapValues { (_, byOrigin) ->
            byOrigin.map { (pkg, v) -> StepOriginTotal(pkg, v.roundToLong()) }.maxWith(compareBy(StepOriginPriorityKey, StepOriginStepsKey)).steps
        }
        // One selector serves both active and total energy, so both use the same priority rule and
        // overlap rule.
        val energy = { evidence: List<OriginIntervalValue> ->
            originTotals(evidence, zone).mapValues { (_, byOrigin) ->
                byOrigin.map { (pkg, v) -> EnergyOriginTotal(pkg, v) }.maxWith(compareBy(EnergyOriginPriorityKey, EnergyOriginValueKey)).value
            }
        }
        // Converted to the shape originTotals takes; the original list stays untouched for the
        // workout collector.
        val activeKcal = energy(activeKcalRecords.map { OriginIntervalValue(it.sourcePackage, it.startTs, it.endTs, it.value) })
        val totalKcal = energy(totalKcalEvidence)

        // Sleep: per wake day the sessions of the best source; manual entries are skipped.
        val ignoredManualSleep = Ref.IntRef()
        val sleepCandidates = ArrayList<SleepCandidate>().also { l -> records.sleep.forEach(SleepSessionCollector(ignoredManualSleep, l, zone)) }
        // Keys are wake days, in sorted order.
        val sleepByDay = selectCanonicalSleepSessions(sleepCandidates)
        // Efficiency here is per session: 420 minutes asleep in an 8 h window (28800 s) gives 420
        // × 6000 / 28800 = 87.5.
        val sessions = sleepByDay.values.flatten().map { c ->
            SleepSession(DEVICE_ID, c.startTs, c.endTs, efficiency(c.totalMin, c.endTs - c.startTs), stagesJSON = c.stageTotals?.stagesJson)
        }

        // Workouts: per day the sessions of one package, enriched from that package's heart rate.
        val workoutCandidates = ArrayList<WorkoutOriginCandidate>().also { l -> records.exercise.forEach(ExerciseSessionCollector(l, activeKcalRecords, zone)) }
        // Each chosen workout is paired with its package, so the heart-rate collector can match
        // that package's records.
        val workouts = selectWorkoutSessions(workoutCandidates).map { (pkg, row) ->
            val sum = Ref.LongRef(); val n = Ref.LongRef(); val max = Ref.LongRef()
            // Records overlap the workout when they start before it ends and end after it starts;
            // records that only touch an endpoint are excluded. This filter ignores origin; the
            // package goes to the collector.
            records.heartRate.filter { it.startTime.epochSecond < row.endTs && it.endTime.epochSecond > row.startTs }
                .forEach(WorkoutHeartRateCollector(pkg, sum, n, max))
            val meters = Ref.DoubleRef()
            // All distance records are scanned for each workout; the collector gets the window
            // bounds.
            records.distance.forEach(DistanceOverlapCollector(row.startTs, row.endTs, meters))
            // avgHr uses integer division, and a zero max or zero distance becomes null. All other
            // fields of the row are kept as they are.
            row.copy(
                avgHr = if (n.element > 0) (sum.element / n.element).toInt() else null,
                maxHr = max.element.takeIf { it > 0 }?.toInt(),
                distanceM = meters.element.takeIf { it > 0.0 },
            )
        }
        // Keys are turned into strings so they match the yyyy-MM-dd keys of the other day maps.
        val exerciseCount = WorkoutDayGrouping(workouts, zone).eachCount().mapKeys { it.key.toString() }

        // Temperature is stored absolute and published as the deviation from up to 30 earlier days (4 needed).
        val tempAbs = dayAccs.filterValues { it.tempCount > 0 }.mapValues { it.value.tempSum / it.value.tempCount }
        // The far-apart string bounds take in every stored day for the key.
        val storedTemp = repository.metricSeries(DEVICE_ID, TEMP_ABS_KEY, "0000-01-01", "9999-12-31").associate { it.day to it.value }
        // On a day present in both maps, this import's value wins, because the right-hand map wins
        // in plus. Sorting is needed for headMap.
        val tempByDay = (storedTemp + tempAbs).toSortedMap()
        val tempDev = tempAbs.mapValues { (day, v) ->
            val baseline = tempByDay.headMap(day).values.toList().takeLast(30)
            // With 3 earlier days the result is null. With earlier values 36.4, 36.5, 36.5, 36.6,
            // 36.5 (mean 36.5), a reading of 36.8 gives 0.3.
            if (baseline.size >= 4) round2(v - baseline.average()) else null
        }

        // Only these key sets create days. The yyyy-MM-dd strings sort in date order.
        val days = (dayAccs.keys + steps.keys + activeKcal.keys + sleepByDay.keys + exerciseCount.keys).sorted()
        val daily = days.mapNotNull { day ->
            val acc = dayAccs[day]
            // A day with no chosen sleep gives an empty list, so every sleep field stays null.
            val night = sleepByDay[day].orEmpty()
            // Only sessions with detailed stages contribute, so the stage fields are null when no
            // session of the night has them.
            val stages = night.mapNotNull { it.stageTotals }
            // Night efficiency sums minutes and windows before dividing: 300 min in 6 h plus 60
            // min in 1.5 h gives 360 × 6000 / 27000 = 80.0, not the mean of the two sessions.
            val row = DailyMetric(
                deviceId = DEVICE_ID,
                day = day,
                totalSleepMin = night.takeIf { it.isNotEmpty() }?.sumOf { it.totalMin }?.let(::round1),
                efficiency = night.takeIf { it.isNotEmpty() }?.let { n -> efficiency(n.sumOf { it.totalMin }, n.sumOf { it.endTs - it.startTs }) },
                deepMin = stages.takeIf { it.isNotEmpty() }?.sumOf { it.deepMin }?.let(::round1),
                remMin = stages.takeIf { it.isNotEmpty() }?.sumOf { it.remMin }?.let(::round1),
                lightMin = stages.takeIf { it.isNotEmpty() }?.sumOf { it.lightMin }?.let(::round1),
                disturbances = stages.takeIf { it.isNotEmpty() }?.sumOf { it.awakeEvents },
                restingHr = acc?.takeIf { it.rhrCount > 0 }?.let { (it.rhrSum / it.rhrCount).toInt() },
                avgHrv = acc?.takeIf { it.hrvCount > 0 }?.let { round1(it.hrvSum / it.hrvCount) },
                exerciseCount = exerciseCount[day],
                spo2Pct = acc?.takeIf { it.spo2Count > 0 }?.let { round1(it.spo2Sum / it.spo2Count) },
                skinTempDevC = tempDev[day],
                respRateBpm = acc?.takeIf { it.respCount > 0 }?.let { round1(it.respSum / it.respCount) },
                steps = steps[day]?.toInt(),
                activeKcalEst = activeKcal[day]?.let(::round1),
            )
            // The row is compared with one built from only deviceId and day, so a row whose other
            // fields all equal the constructor defaults is dropped.
            row.takeIf { it != DailyMetric(DEVICE_ID, day) }
        }
        val activity = days.mapNotNull { day ->
            val acc = dayAccs[day]
            // Read once and reused both for activeKcal and for the basal subtraction.
            val active = activeKcal[day]
            // Total 2400 and active 600 give basal 1800. Total 500 and active 600 give −100, which
            // becomes null. With no active value, basal is the whole total.
            val row = AppleDaily(
                deviceId = DEVICE_ID,
                day = day,
                steps = steps[day]?.toInt(),
                activeKcal = active?.let(::round1),
                // Total energy is active plus basal, so basal is what the total leaves over.
                basalKcal = totalKcal[day]?.let { total -> round1(total - (active ?: 0.0)) }?.takeIf { it > 0.0 },
                vo2max = acc?.vo2max?.let(::round1),
                avgHr = acc?.takeIf { it.hrCount > 0 }?.let { (it.hrSum / it.hrCount).toInt() },
                maxHr = acc?.hrMax?.takeIf { it > 0 }?.toInt(),
                weightKg = acc?.weightKg?.let(::round1),
            )
            // Same rule as the daily rows: a row carrying nothing beyond deviceId and day is not
            // written.
            row.takeIf { it != AppleDaily(DEVICE_ID, day) }
        }

        // Returns before upsertDevice, so an empty read writes nothing, not even the device.
        if (daily.isEmpty() && activity.isEmpty() && sessions.isEmpty() && workouts.isEmpty() && hrRows.isEmpty()) {
            return ImportSummary(SOURCE, emptyMap(), message = "Health Connect connected, but it returned no data for this period.")
        }
        // The device row is written before any data rows.
        repository.upsertDevice(DEVICE_ID, name = SOURCE)
        // The count reported comes from the repository's insert result, not from hrRows.size.
        val hrInserted = if (hrRows.isEmpty()) 0 else repository.insert(StreamBatch(hr = hrRows), DEVICE_ID).hr
        if (daily.isNotEmpty()) {
            // The new row goes to coalesceDaily first and the stored row second; days with no
            // stored row are written as they are.
            val existing = repository.days(DEVICE_ID).associateBy { it.day }
            repository.upsertDailyMetrics(daily.map { row -> existing[row.day]?.let { WhoopRepository.coalesceDaily(row, it) } ?: row })
        }
        if (activity.isNotEmpty()) {
            // activity follows the sorted days list, so its first and last entries bound the
            // stored rows to fetch.
            val existing = repository.appleDaily(DEVICE_ID, activity.first().day, activity.last().day).associateBy { it.day }
            repository.upsertAppleDaily(activity.map { row -> existing[row.day]?.let { WhoopRepository.coalesceAppleDaily(row, it) } ?: row })
        }
        // Stored rounded to two places, which gives the next import its baseline.
        if (tempAbs.isNotEmpty()) repository.upsertMetricSeries(tempAbs.map { (day, v) -> MetricSeriesRow(DEVICE_ID, day, TEMP_ABS_KEY, round2(v)) })
        if (sessions.isNotEmpty()) repository.upsertSleepSessions(sessions)
        if (workouts.isNotEmpty()) repository.upsertWorkouts(workouts)

        // Entries with zero are left out, so an absent key means none.
        val counts = buildMap {
            if (daily.isNotEmpty()) put("dailyMetric", daily.size)
            if (activity.isNotEmpty()) put("activity", activity.size)
            if (sessions.isNotEmpty()) put("sleepSession", sessions.size)
            if (workouts.isNotEmpty()) put("workout", workouts.size)
            if (hrInserted > 0) put("hrSample", hrInserted)
            if (ignoredManualSleep.element > 0) put("manualSleepIgnored", ignoredManualSleep.element)
        }
        // A day can appear in both lists, so the range may hold duplicates; the message counts
        // distinct days. Sleep and workouts do not widen startDay or endDay.
        val dayRange = (daily.map { it.day } + activity.map { it.day }).sorted()
        return ImportSummary(
            source = SOURCE,
            counts = counts,
            startDay = dayRange.firstOrNull(),
            endDay = dayRange.lastOrNull(),
            message = "Imported Health Connect: ${dayRange.distinct().size} days, ${sessions.size} sleep sessions, ${workouts.size} workouts.",
        )
    }

    /** Per day, the mean of the chosen origin's accepted readings goes to [seed]. */
    private fun seedDays(
        points: List<OriginPointValue>,
        zone: ZoneId,
        dayAccs: HashMap<String, DayAcc>,
        accept: (Double) -> Boolean,
        seed: (DayAcc, Double) -> Unit,
    ) {
        // Points are grouped by the local day of their own timestamp, after the accept filter.
        points.filter { accept(it.value) }.groupBy { dayOf(zone, Instant.ofEpochSecond(it.ts)) }.forEach { (day, dayPoints) ->
            val chosen = dayPoints.groupBy { it.packageName }
                .map { (pkg, ps) -> OriginPointMean(pkg, ps.size.toLong(), ps.map { it.value }.average()) to ps.maxOf { it.ts } }
                .maxWith(compareBy(OriginMeanPriorityKey, OriginMeanSampleCountKey, OriginMeanSecondKey))
            // The bucket is created on first use. The seeder gets the chosen origin's mean and
            // never a mix of origins: if origin A has 3 readings with mean 55 and origin B has 5
            // with mean 60, and the priority key ties, B's 60 is passed.
            seed(dayAccs.bucket(day), chosen.first.mean)
        }
    }

    /**
     * Day -> origin -> total. Each origin's intervals are counted once where they overlap: sorted
     * by start, end and larger value first, an interval starting before the last kept one ended
     * is dropped. An interval belongs to the day it starts in.
     */
    private fun originTotals(evidence: List<OriginIntervalValue>, zone: ZoneId): Map<String, Map<String, Double>> =
        evidence.groupBy { dayOf(zone, Instant.ofEpochSecond(it.startTs)) }.mapValues { (_, dayEvidence) ->
            dayEvidence.groupBy { it.sourcePackage }.mapValues { (_, items) ->
                var lastEnd = Long.MIN_VALUE
                // A kept interval's end becomes lastEnd. A later interval is dropped whole, even
                // when it only partly overlaps.
                var total = 0.0
                // Given (0–600, 100), (0–600, 80), (300–900, 50) and (900–1200, 20), the first is
                // kept, the next two start before 600 and are dropped, and the last is kept, for a
                // total of 120.
                items.map { IntervalValue(it.startTs, it.endTs, it.value) }
                    .sortedWith(compareBy(IntervalStartEpochSecKey, IntervalEndEpochSecKey, IntervalNegatedValueKey))
                    .forEach { if (it.startEpochSec >= lastEnd) { total += it.value; lastEnd = it.endEpochSec } }
                // An origin with only one interval in the day contributes that interval's value
                // unchanged.
                total
            }
        }

    /** Per wake day, the sessions of the source whose best session wins (Fitbit, staged, longer, later), by start. */
    private fun selectCanonicalSleepSessions(candidates: List<SleepCandidate>): Map<String, List<SleepCandidate>> =
        candidates.groupBy { it.day }.mapValues { (_, dayCandidates) ->
            val selectedSource = dayCandidates.maxWith(
                compareBy(
                    HealthConnectImporter_selectCanonicalSleepSessions_2_selectedSource_1,
                    HealthConnectImporter_selectCanonicalSleepSessions_2_selectedSource_2,
                    HealthConnectImporter_selectCanonicalSleepSessions_2_selectedSource_3,
                    HealthConnectImporter_selectCanonicalSleepSessions_2_selectedSource_4,
                ),
            ).sourcePackage
            // Every session of the chosen source on that wake day is kept, naps included. Other
            // sources' sessions are dropped even when they cover different hours.
            dayCandidates.filter { it.sourcePackage == selectedSource }
                .sortedWith(HealthConnectImporter_selectCanonicalSleepSessions_sortedBy_1<SleepCandidate>())
        }.toSortedMap()

    /** Per day, the rows of the package with the best priority, then the most workout time; with their package. */
    private fun selectWorkoutSessions(candidates: List<WorkoutOriginCandidate>): List<Pair<String, WorkoutRow>> =
        candidates.groupBy { it.day }.values.flatMap { dayCandidates ->
            val byOrigin = dayCandidates.groupBy { it.packageName }
            // byOrigin is passed to the second key, so the tie-break can look at each package's
            // rows.
            val selectedPackage = byOrigin.keys.maxWith(
                compareBy(
                    HealthConnectImporter_selectWorkoutSessions_2_selectedPackage_1_2,
                    HealthConnectImporter_selectWorkoutSessions_2_selectedPackage_1_3(byOrigin),
                ),
            )
            // getValue cannot fail, because the package was picked from byOrigin's own keys.
            byOrigin.getValue(selectedPackage).map { it.row }
                .sortedWith(HealthConnectImporter_selectWorkoutSessions_sortedBy_1<WorkoutRow>())
                .map { selectedPackage to it }
        }

    /** Higher wins: Fitbit, then the wearable makers' apps, then any other app, unknown last. */
    internal fun stepOriginPriority(packageName: String): Int = when {
        // The prefix test comes first, so a com.fitbit package listed elsewhere would still rank
        // 3.
        isFitbitOrigin(packageName) -> 3
        packageName in WEARABLE_APPS -> 2
        // Reached only after the first two tests fail; any other non-blank name falls to 1.
        packageName == "unknown" || packageName.isBlank() -> 0
        else -> 1
    }

    /**
     * Matched by exact package name, unlike the prefix match in isFitbitOrigin.
     */
    private val WEARABLE_APPS = setOf(
        "com.sec.android.app.shealth", "com.garmin.android.apps.connectmobile", "com.ouraring.oura",
        "com.whoop.android", "com.google.android.apps.fitness", "com.polar.polarflow", "com.withings.wiscale2",
    )

    /**
     * A prefix match: any package whose name begins with this string counts.
     */
    internal fun isFitbitOrigin(packageName: String): Boolean = packageName.startsWith("com.fitbit")

    /**
     * Goes through nameFor, so an unmapped type becomes "Other".
     */
    internal fun exerciseName(r: ExerciseSessionRecord): String = ExerciseTypes.nameFor(r.exerciseType)

    /** Active kcal of [packageName] inside the window, each record prorated by its overlap; null when none overlaps. */
    internal fun sumActiveKcalInWindowForOrigin(records: List<ActiveKcalEvidence>, packageName: String, start: Long, end: Long): Double? {
        // The strict comparisons exclude records that only touch the window's edges.
        val overlapping = records.filter { it.sourcePackage == packageName && it.startTs < end && it.endTs > start }
        if (overlapping.isEmpty()) return null
        return round1(overlapping.sumOf { r ->
            val length = r.endTs - r.startTs
            // A record over 0–3600 s worth 300 kcal, with a window of 1800–5400, overlaps 1800 s
            // and adds 150. A zero-length record lying inside the window adds its full value.
            if (length <= 0) r.value else r.value * (minOf(r.endTs, end) - maxOf(r.startTs, start)) / length.toDouble()
        })
    }

    /** Manual entries are not sensor sleep; every recorded or unknown method is. */
    internal fun isEligibleSensorSleep(method: Int): Boolean = method != Metadata.RECORDING_METHOD_MANUAL_ENTRY

    /** Minutes in any asleep stage (generic, light, deep, REM); 0 without stages. */
    internal fun asleepMinutes(r: SleepSessionRecord): Double =
        r.stages.filter { it.stage in ASLEEP_STAGES }.sumOf { stageMinutes(it) }

    /** Stage totals when the session has light, deep or REM stages; null otherwise. */
    internal fun stageTotals(r: SleepSessionRecord): StageTotals? {
        // A session with only generic sleeping or awake stages returns null here, even though
        // asleepMinutes would count its sleeping time.
        if (r.stages.none { it.stage in DETAILED_STAGES }) return null
        // Sums the minutes of a single stage type.
        fun minutes(stage: Int) = r.stages.filter { it.stage == stage }.sumOf { stageMinutes(it) }
        val json = JSONArray()
        // Stages are written to JSON in start order.
        r.stages.sortedBy { it.startTime }.forEach { s ->
            val label = STAGE_LABELS[s.stage] ?: return@forEach
            // Zero-length or reversed stages are left out of the JSON but still counted in
            // awakeEvents.
            if (s.endTime > s.startTime) json.put(JSONObject().put("start", s.startTime.epochSecond).put("end", s.endTime.epochSecond).put("stage", label))
        }
        return StageTotals(
            asleepMin = asleepMinutes(r),
            deepMin = minutes(SleepSessionRecord.STAGE_TYPE_DEEP),
            remMin = minutes(SleepSessionRecord.STAGE_TYPE_REM),
            lightMin = minutes(SleepSessionRecord.STAGE_TYPE_LIGHT) + minutes(SleepSessionRecord.STAGE_TYPE_SLEEPING),
            awakeEvents = r.stages.count { it.stage in AWAKE_STAGES },
            stagesJson = json.takeIf { it.length() > 0 }?.toString(),
        )
    }

    /**
     * Uses whole epoch seconds and clamps negative lengths to 0; a 90 s stage gives 1.5 minutes.
     */
    private fun stageMinutes(s: SleepSessionRecord.Stage) = (s.endTime.epochSecond - s.startTime.epochSecond).coerceAtLeast(0) / 60.0

    private val DETAILED_STAGES = setOf(SleepSessionRecord.STAGE_TYPE_LIGHT, SleepSessionRecord.STAGE_TYPE_DEEP, SleepSessionRecord.STAGE_TYPE_REM)
    private val ASLEEP_STAGES = DETAILED_STAGES + SleepSessionRecord.STAGE_TYPE_SLEEPING
    /**
     * Each awake stage entry counts once, so three separate wake entries give 3 disturbances,
     * whatever their length.
     */
    private val AWAKE_STAGES = setOf(SleepSessionRecord.STAGE_TYPE_AWAKE, SleepSessionRecord.STAGE_TYPE_AWAKE_IN_BED, SleepSessionRecord.STAGE_TYPE_OUT_OF_BED)
    /**
     * Both light and generic sleeping map to "light", matching lightMin; stage types not listed
     * get no JSON entry.
     */
    private val STAGE_LABELS = mapOf(
        SleepSessionRecord.STAGE_TYPE_DEEP to "deep",
        SleepSessionRecord.STAGE_TYPE_REM to "rem",
        SleepSessionRecord.STAGE_TYPE_LIGHT to "light",
        SleepSessionRecord.STAGE_TYPE_SLEEPING to "light",
        SleepSessionRecord.STAGE_TYPE_AWAKE to "wake",
        SleepSessionRecord.STAGE_TYPE_AWAKE_IN_BED to "wake",
        SleepSessionRecord.STAGE_TYPE_OUT_OF_BED to "wake",
    )

    /** Asleep share of the time in bed as a percent, 0..100; null for an empty window. */
    private fun efficiency(asleepMin: Double, inBedSec: Long): Double? =
        if (inBedSec > 0) round1((asleepMin * 6000.0 / inBedSec).coerceIn(0.0, 100.0)) else null

    /**
     * Math.round rounds the scaled value to a whole number: 87.46 → 874.6 → 875 → 87.5.
     */
    private fun round1(v: Double) = Math.round(v * 10.0) / 10.0
    /**
     * Used for temperatures, keeping two decimals: 0.304 becomes 0.3.
     */
    private fun round2(v: Double) = Math.round(v * 100.0) / 100.0
}

/** The local calendar date of [timestamp] in [zone]. */
internal fun importDayOf(zone: ZoneId, timestamp: Instant): LocalDate = timestamp.atZone(zone).toLocalDate()

/** The local day of [timestamp] in [zone] as yyyy-MM-dd. */
internal fun dayOf(zone: ZoneId, timestamp: Instant): String = importDayOf(zone, timestamp).toString()

/** The day's accumulator, created on first use. */
internal fun HashMap<String, HealthConnectImporter.DayAcc>.bucket(day: String): HealthConnectImporter.DayAcc =
    getOrPut(day) { HealthConnectImporter.DayAcc() }
