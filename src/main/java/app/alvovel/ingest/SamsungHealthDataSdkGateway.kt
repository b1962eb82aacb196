/*
 * Reads Samsung Health data through the Samsung Health Data SDK and turns it into the app's batch
 * of sleep, heart-rate, daily and workout records, each paired with a raw JSON record. state
 * reports availability from a SharedPreferences flag alone; requestReadAuthorization asks the SDK
 * for all seven read permissions from an Activity and stores the outcome in that flag; read checks
 * the granted permissions again before fetching. read passes each data type to its own reader, and
 * only when that type's permission is granted. Sleep, heart-rate and exercise points come through
 * one paging pattern, while steps and active calories come from daily aggregates merged by day.
 * The flag is cleared whenever permissions are found missing or authorization fails, and set again
 * after a successful read.
 */
package app.alvovel.ingest

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import com.samsung.android.sdk.health.data.HealthDataService
import com.samsung.android.sdk.health.data.HealthDataStore
import com.samsung.android.sdk.health.data.data.HealthDataPoint
import com.samsung.android.sdk.health.data.error.AuthorizationException
import com.samsung.android.sdk.health.data.permission.AccessType
import com.samsung.android.sdk.health.data.permission.Permission
import com.samsung.android.sdk.health.data.request.DataType
import com.samsung.android.sdk.health.data.request.DataTypes
import com.samsung.android.sdk.health.data.request.IdFilter
import com.samsung.android.sdk.health.data.request.LocalTimeFilter
import com.samsung.android.sdk.health.data.request.LocalTimeGroup
import com.samsung.android.sdk.health.data.request.LocalTimeGroupUnit

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

import kotlin.math.roundToInt

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state of its own apart from the per-app SharedPreferences flag; the SDK store is
 * fetched again from the application context on each call that needs it.
 */
object SamsungHealthDataSdkGateway : SamsungHealthGateway {
    /**
     * Maximum points per readData page; the paging loops keep requesting until no page token comes
     * back, so this limits one response, not the total.
     */
    private const val PAGE_SIZE = 1000
    private const val PREFS = "alvovel_samsung_health"
    /**
     * Cached authorization flag; it only mirrors the last known outcome, which is why read checks
     * the granted permissions again instead of trusting it.
     */
    private const val KEY_AUTHORIZED = "read_authorized"

    /**
     * One READ permission per supported data type, in insertion order; has() looks types up here
     * with getValue, so asking about a type missing from this map would throw
     * NoSuchElementException.
     */
    private val permissionByType = linkedMapOf(
        DataTypes.SLEEP to Permission.of(DataTypes.SLEEP, AccessType.READ),
        DataTypes.HEART_RATE to Permission.of(DataTypes.HEART_RATE, AccessType.READ),
        DataTypes.STEPS to Permission.of(DataTypes.STEPS, AccessType.READ),
        DataTypes.EXERCISE to Permission.of(DataTypes.EXERCISE, AccessType.READ),
        DataTypes.ACTIVITY_SUMMARY to Permission.of(DataTypes.ACTIVITY_SUMMARY, AccessType.READ),
        DataTypes.BLOOD_OXYGEN to Permission.of(DataTypes.BLOOD_OXYGEN, AccessType.READ),
        DataTypes.SKIN_TEMPERATURE to Permission.of(DataTypes.SKIN_TEMPERATURE, AccessType.READ),
    )
    /**
     * All seven read permissions, requested as one set and passed as one set to
     * getGrantedPermissions.
     */
    private val permissions = permissionByType.values.toSet()

    /**
     * Answers from local state only, without calling the SDK: Unavailable takes precedence, then
     * the stored flag picks Ready or AuthorizationRequired, which is also the answer when the flag
     * was never written.
     */
    override fun state(context: Context): SamsungGatewayState {
        if (!SamsungHealthEnvironment.hasSamsungHealth(context)) {
            return SamsungGatewayState.Unavailable(SamsungHealthEnvironment.unavailableReason(context))
        }
        return if (prefs(context).getBoolean(KEY_AUTHORIZED, false)) {
            SamsungGatewayState.Ready
        } else {
            SamsungGatewayState.AuthorizationRequired
        }
    }

    /**
     * The permission request needs an Activity, so a context that does not wrap one fails early
     * without touching the flag.
     */
    override suspend fun requestReadAuthorization(context: Context): ConnectorResult {
        val activity = findActivity(context)
            ?: return ConnectorResult.Failed("Samsung Health permission needs an open Alvovel screen.")
        // runCatching turns every exception from the store into Failed, and that error path clears
        // the flag so state falls back to AuthorizationRequired.
        return runCatching {
            val store = HealthDataService.getStore(context.applicationContext)
            val granted = store.requestPermissions(permissions, activity)
            // Any single granted permission counts as success, so a partial grant such as steps
            // alone still yields Connected; read later skips the types that were not granted.
            val readGranted = granted.any { it in permissions }
            prefs(context).edit().putBoolean(KEY_AUTHORIZED, readGranted).apply()
            if (readGranted) ConnectorResult.Connected
            else ConnectorResult.Failed("No Samsung Health read permissions were granted.")
        }.getOrElse { error ->
            prefs(context).edit().putBoolean(KEY_AUTHORIZED, false).apply()
            ConnectorResult.Failed(authorizationFailureMessage(error))
        }
    }

    /**
     * Unlike the aggregate and associated reads, errors from the paged sleep, heart-rate and
     * exercise reads are not caught here and reach the caller.
     */
    override suspend fun read(
        context: Context,
        start: Instant,
        end: Instant,
    ): SamsungHealthBatch {
        // An empty or reversed window (end <= start) throws IllegalArgumentException before any
        // SDK call.
        require(end > start) { "Samsung Health read range is empty." }
        val store = HealthDataService.getStore(context.applicationContext)
        val granted = store.getGrantedPermissions(permissions)
        // Losing every permission since authorization is reported as a SecurityException and
        // clears the flag, so the next state() call returns AuthorizationRequired.
        if (granted.isEmpty()) {
            prefs(context).edit().putBoolean(KEY_AUTHORIZED, false).apply()
            throw SecurityException("Samsung Health read permission is no longer granted.")
        }

        // The SDK filter takes local wall-clock times, so both instants are converted in the
        // device's current zone; the daily day keys and daily raw timestamps are computed in that
        // zone too.
        val zone = ZoneId.systemDefault()
        val localFilter = LocalTimeFilter.of(
            LocalDateTime.ofInstant(start, zone),
            LocalDateTime.ofInstant(end, zone),
        )

        // Types without permission contribute an empty ReadResult instead of failing the whole
        // batch.
        val sleep = if (granted has DataTypes.SLEEP) {
            readSleeps(store, localFilter, granted)
        } else {
            ReadResult()
        }
        val heart = if (granted has DataTypes.HEART_RATE) {
            readHeartRate(store, localFilter)
        } else {
            ReadResult()
        }
        val workouts = if (granted has DataTypes.EXERCISE) {
            readExercises(store, localFilter)
        } else {
            ReadResult()
        }
        // Steps and active calories arrive as separate per-day maps keyed by ISO date string;
        // merging through this map gives one summary per day, so a day with steps but no calorie
        // entry yields a summary with steps set and activeKcal left at its default.
        val dailyByDay = mutableMapOf<String, SamsungDailySummary>()
        if (granted has DataTypes.STEPS) {
            readDailySteps(store, localFilter).forEach { (day, steps) ->
                dailyByDay[day] = (dailyByDay[day] ?: SamsungDailySummary(day)).copy(steps = steps)
            }
        }
        if (granted has DataTypes.ACTIVITY_SUMMARY) {
            readDailyActiveCalories(store, localFilter).forEach { (day, kcal) ->
                dailyByDay[day] = (dailyByDay[day] ?: SamsungDailySummary(day)).copy(activeKcal = kcal)
            }
        }
        // Each daily summary gets a raw record whose uid is the day prefixed with daily: and whose
        // time is local midnight of that day; putOpt leaves out steps or activeKcal when null.
        val daily = ReadResult(
            values = dailyByDay.values.toList(),
            raw = dailyByDay.values.map { daily ->
                val observedAt = daily.day.atStartOfDay(zone).epochSecond
                SamsungRawRecord(
                    sourceUid = "daily:${daily.day}",
                    recordType = "daily_aggregate",
                    observedAtSeconds = observedAt,
                    payloadJson = JSONObject()
                        .put("day", daily.day)
                        .putOpt("steps", daily.steps)
                        .putOpt("activeKcal", daily.activeKcal)
                        .toString(),
                )
            },
        )

        // Reaching this line means the grant check and every read succeeded, so the flag is set
        // back to true even if it had been cleared earlier.
        prefs(context).edit().putBoolean(KEY_AUTHORIZED, true).apply()
        // Raw records are concatenated in the order sleep, heart rate, workouts, daily.
        return SamsungHealthBatch(
            sleep = sleep.values,
            heartRate = heart.values,
            daily = daily.values,
            workouts = workouts.values,
            raw = sleep.raw + heart.raw + workouts.raw + daily.raw,
        )
    }

    /**
     * Builds one sleep record per point that has both a start and an end time; a point missing
     * either is skipped entirely, raw record included.
     */
    private suspend fun readSleeps(
        store: HealthDataStore,
        filter: LocalTimeFilter,
        granted: Set<Permission>,
    ): ReadResult<SamsungSleepRecord> {
        val values = mutableListOf<SamsungSleepRecord>()
        val raw = mutableListOf<SamsungRawRecord>()
        for (point in readSleepPoints(store, filter)) {
            val sleepStart = point.startTime ?: continue
            val sleepEnd = point.endTime ?: continue
            // Stages from all sessions of a point are flattened into one list; stage values other
            // than the four mapped ones become UNKNOWN.
            val stages = point.getValue(DataType.SleepType.SESSIONS).orEmpty().flatMap { session ->
                session.stages.orEmpty().map { stage ->
                    SamsungSleepStage(
                        startSeconds = stage.startTime.epochSecond,
                        endSeconds = stage.endTime.epochSecond,
                        type = when (stage.stage) {
                            DataType.SleepType.StageType.AWAKE -> SamsungSleepStageType.AWAKE
                            DataType.SleepType.StageType.LIGHT -> SamsungSleepStageType.LIGHT
                            DataType.SleepType.StageType.DEEP -> SamsungSleepStageType.DEEP
                            DataType.SleepType.StageType.REM -> SamsungSleepStageType.REM
                            else -> SamsungSleepStageType.UNKNOWN
                        },
                    )
                }
            }
            // Makes one associated-data request per sleep point, so the number of SDK calls grows
            // with the number of sleeps in the window.
            val (spo2, tempC) = readSleepAssociated(store, point, granted)
            // toMinutes truncates to whole minutes before the conversion to Double, so 7 h 59 min
            // 50 s becomes 479.0.
            val duration = point.getValue(DataType.SleepType.DURATION)?.toMinutes()?.toDouble()
            val score = point.getValue(DataType.SleepType.SLEEP_SCORE)
            values += SamsungSleepRecord(
                sourceUid = point.uid,
                startSeconds = sleepStart.epochSecond,
                endSeconds = sleepEnd.epochSecond,
                durationMin = duration,
                score = score,
                stages = stages,
                spo2 = spo2,
                skinTemperatureC = tempC,
            )
            // The raw payload keeps only the lowercase stage type names, not stage times; spo2 and
            // skinTemperatureC are always written, as empty arrays when nothing was read.
            raw += SamsungRawRecord(
                sourceUid = point.uid,
                recordType = "sleep",
                observedAtSeconds = sleepStart.epochSecond,
                payloadJson = JSONObject()
                    .put("uid", point.uid)
                    .put("start", sleepStart.epochSecond)
                    .put("end", sleepEnd.epochSecond)
                    .putOpt("durationMin", duration)
                    .putOpt("score", score)
                    .put("stages", JSONArray(stages.map { it.type.name.lowercase() }))
                    .put("spo2", JSONArray(spo2))
                    .put("skinTemperatureC", JSONArray(tempC))
                    .putOpt("sourceApp", point.dataSource?.appId)
                    .putOpt("sourceDevice", point.dataSource?.deviceId)
                    .toString(),
            )
        }
        return ReadResult(values, raw)
    }

    /**
     * Returns the blood-oxygen and skin-temperature readings attached to one sleep uid, asking
     * only for associated types whose permission is granted.
     */
    private suspend fun readSleepAssociated(
        store: HealthDataStore,
        sleep: HealthDataPoint,
        granted: Set<Permission>,
    ): Pair<List<Double>, List<Double>> {
        val spo2Granted = granted has DataTypes.BLOOD_OXYGEN
        val tempGranted = granted has DataTypes.SKIN_TEMPERATURE
        // Without either permission no request is made at all.
        if (!spo2Granted && !tempGranted) return emptyList<Double>() to emptyList()

        val builder = DataTypes.SLEEP.associatedReadRequestBuilder
            .setIdFilter(IdFilter.fromDataUid(sleep.uid))
            .apply {
                if (spo2Granted) {
                    addAssociatedDataType(DataType.SleepType.Associates.BLOOD_OXYGEN)
                }
                if (tempGranted) {
                    addAssociatedDataType(DataType.SleepType.Associates.SKIN_TEMPERATURE)
                }
            }
        // A failed associated read is swallowed and yields two empty lists, so the sleep record is
        // still produced.
        val response = runCatching { store.readAssociatedData(builder.build()) }.getOrNull()
            ?: return emptyList<Double>() to emptyList()
        val spo2 = mutableListOf<Double>()
        val skinTemperature = mutableListOf<Double>()
        response.dataList.forEach { dataPoints ->
            if (spo2Granted) {
                dataPoints.getDataPointOf(DataTypes.BLOOD_OXYGEN).orEmpty().forEach { point ->
                    val series = point.getValue(DataType.BloodOxygenType.SERIES_DATA).orEmpty()
                    // Series samples are preferred; the point's single value is used only when the
                    // series is empty, so a point never contributes both.
                    if (series.isNotEmpty()) {
                        spo2 += series.map { it.oxygenSaturation.toDouble() }
                    } else {
                        point.getValue(DataType.BloodOxygenType.OXYGEN_SATURATION)?.let {
                            spo2 += it.toDouble()
                        }
                    }
                }
            }
            if (tempGranted) {
                dataPoints.getDataPointOf(DataTypes.SKIN_TEMPERATURE).orEmpty().forEach { point ->
                    val series = point.getValue(DataType.SkinTemperatureType.SERIES_DATA).orEmpty()
                    // Same preference as for blood oxygen: series values first, the point's single
                    // reading otherwise.
                    if (series.isNotEmpty()) {
                        skinTemperature += series.map { it.skinTemperature.toDouble() }
                    } else {
                        point.getValue(DataType.SkinTemperatureType.SKIN_TEMPERATURE)?.let {
                            skinTemperature += it.toDouble()
                        }
                    }
                }
            }
        }
        return spo2 to skinTemperature
    }

    /**
     * Flattens heart-rate points into per-sample readings with bpm rounded by roundToInt, so 72.5
     * becomes 73 and 72.4 becomes 72.
     */
    private suspend fun readHeartRate(
        store: HealthDataStore,
        filter: LocalTimeFilter,
    ): ReadResult<SamsungHeartRateSample> {
        val values = mutableListOf<SamsungHeartRateSample>()
        val raw = mutableListOf<SamsungRawRecord>()
        for (point in readHeartRatePoints(store, filter)) {
            val pointStart = point.startTime ?: continue
            // A missing end falls back to the start so the raw record always has an end; a missing
            // start skips the point.
            val pointEnd = point.endTime ?: pointStart
            // Series data when present, otherwise the point's single reading.
            val samples = point.getValue(DataType.HeartRateType.SERIES_DATA)
                .orEmpty()
                .map { sample ->
                    SamsungHeartRateSample(sample.startTime.epochSecond, sample.heartRate.roundToInt())
                }
                .ifEmpty {
                    // The fallback sample is stamped with the point's start time; when neither a
                    // series nor a single value exists, the point adds no samples but still adds a
                    // raw record.
                    point.getValue(DataType.HeartRateType.HEART_RATE)?.let {
                        SamsungHeartRateSample(pointStart.epochSecond, it.roundToInt())
                    }.let { listOfNotNull(it) }
                }
            values += samples
            raw += SamsungRawRecord(
                sourceUid = point.uid,
                recordType = "heart_rate",
                observedAtSeconds = pointStart.epochSecond,
                payloadJson = JSONObject()
                    .put("uid", point.uid)
                    .put("start", pointStart.epochSecond)
                    .put("end", pointEnd.epochSecond)
                    .put("samples", JSONArray(samples.map {
                        JSONObject().put("ts", it.ts).put("bpm", it.bpm)
                    }))
                    .putOpt("sourceApp", point.dataSource?.appId)
                    .putOpt("sourceDevice", point.dataSource?.deviceId)
                    .toString(),
            )
        }
        return ReadResult(values, raw)
    }

    /**
     * Each session of an exercise point becomes its own workout, with the point uid suffixed by
     * the session index, so a point with three sessions yields uid:0, uid:1 and uid:2, while the
     * raw record stays one per point.
     */
    private suspend fun readExercises(
        store: HealthDataStore,
        filter: LocalTimeFilter,
    ): ReadResult<SamsungWorkoutRecord> {
        val values = mutableListOf<SamsungWorkoutRecord>()
        val raw = mutableListOf<SamsungRawRecord>()
        for (point in readExercisePoints(store, filter)) {
            val exerciseStart = point.startTime ?: continue
            val exerciseEnd = point.endTime ?: exerciseStart
            val sessions = point.getValue(DataType.ExerciseType.SESSIONS).orEmpty()
            // The title is the custom title when it is not blank; otherwise it is the exercise
            // type's enum name reformatted, so a name of the form WORD_WORD becomes Word word.
            sessions.forEachIndexed { index, session ->
                values += SamsungWorkoutRecord(
                    sourceUid = "${point.uid}:$index",
                    startSeconds = session.startTime.epochSecond,
                    endSeconds = session.endTime.epochSecond,
                    title = session.customTitle?.takeIf { it.isNotBlank() } ?: session.exerciseType.name
                        .lowercase()
                        .replace('_', ' ')
                        .replaceFirstChar { it.uppercase() },
                    kilocalories = session.calories.toDouble(),
                    averageBpm = session.meanHeartRate?.roundToInt(),
                    maxBpm = session.maxHeartRate?.roundToInt(),
                    distanceMeters = session.distance?.toDouble(),
                    note = session.comment,
                )
            }
            raw += SamsungRawRecord(
                sourceUid = point.uid,
                recordType = "exercise",
                observedAtSeconds = exerciseStart.epochSecond,
                payloadJson = JSONObject()
                    .put("uid", point.uid)
                    .put("start", exerciseStart.epochSecond)
                    .put("end", exerciseEnd.epochSecond)
                    .put("sessionCount", sessions.size)
                    .putOpt("sourceApp", point.dataSource?.appId)
                    .putOpt("sourceDevice", point.dataSource?.deviceId)
                    .toString(),
            )
        }
        return ReadResult(values, raw)
    }

    /**
     * Asks for step totals grouped into one-day local buckets; any SDK error becomes an empty map,
     * so steps drop out of the batch instead of failing it.
     */
    private suspend fun readDailySteps(
        store: HealthDataStore,
        filter: LocalTimeFilter,
    ): Map<String, Int> {
        val request = DataType.StepsType.TOTAL.requestBuilder
            .setLocalTimeFilterWithGroup(filter, LocalTimeGroup.of(LocalTimeGroupUnit.DAILY, 1))
            .build()
        return runCatching { store.aggregateData(request).dataList }
            .getOrDefault(emptyList())
            .mapNotNull { data ->
                val day = data.startTime?.atZone(ZoneId.systemDefault())?.toLocalDate() ?: return@mapNotNull null
                val total = data.value ?: return@mapNotNull null
                // Totals are Long and are clamped to Int.MAX_VALUE before narrowing, so
                // 3,000,000,000 becomes 2,147,483,647 instead of wrapping to a negative number.
                day.toString() to total.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            }
            .toMap()
    }

    /**
     * Uses the same daily-bucket approach as readDailySteps for total active calories, with values
     * widened to Double and no clamping.
     */
    private suspend fun readDailyActiveCalories(
        store: HealthDataStore,
        filter: LocalTimeFilter,
    ): Map<String, Double> {
        val request = DataType.ActivitySummaryType.TOTAL_ACTIVE_CALORIES_BURNED.requestBuilder
            .setLocalTimeFilterWithGroup(filter, LocalTimeGroup.of(LocalTimeGroupUnit.DAILY, 1))
            .build()
        return runCatching { store.aggregateData(request).dataList }
            .getOrDefault(emptyList())
            .mapNotNull { data ->
                val day = data.startTime?.atZone(ZoneId.systemDefault())?.toLocalDate() ?: return@mapNotNull null
                val total = data.value ?: return@mapNotNull null
                day.toString() to total.toDouble()
            }
            .toMap()
    }

    /**
     * Collects every page: the first request carries no token, each response's token feeds the
     * next request, and a null token ends the loop; readHeartRatePoints and readExercisePoints
     * repeat this loop for their own types.
     */
    private suspend fun readSleepPoints(
        store: HealthDataStore,
        filter: LocalTimeFilter,
    ): List<HealthDataPoint> {
        val values = mutableListOf<HealthDataPoint>()
        var token: String? = null
        do {
            val request = DataTypes.SLEEP.readDataRequestBuilder
                .setLocalTimeFilter(filter)
                .setPageSize(PAGE_SIZE)
                .apply { token?.let(::setPageToken) }
                .build()
            val response = store.readData(request)
            values += response.dataList
            token = response.pageToken
        } while (token != null)
        return values
    }

    private suspend fun readHeartRatePoints(
        store: HealthDataStore,
        filter: LocalTimeFilter,
    ): List<HealthDataPoint> {
        val values = mutableListOf<HealthDataPoint>()
        var token: String? = null
        do {
            val request = DataTypes.HEART_RATE.readDataRequestBuilder
                .setLocalTimeFilter(filter)
                .setPageSize(PAGE_SIZE)
                .apply { token?.let(::setPageToken) }
                .build()
            val response = store.readData(request)
            values += response.dataList
            token = response.pageToken
        } while (token != null)
        return values
    }

    private suspend fun readExercisePoints(
        store: HealthDataStore,
        filter: LocalTimeFilter,
    ): List<HealthDataPoint> {
        val values = mutableListOf<HealthDataPoint>()
        var token: String? = null
        do {
            val request = DataTypes.EXERCISE.readDataRequestBuilder
                .setLocalTimeFilter(filter)
                .setPageSize(PAGE_SIZE)
                .apply { token?.let(::setPageToken) }
                .build()
            val response = store.readData(request)
            values += response.dataList
            token = response.pageToken
        } while (token != null)
        return values
    }

    /**
     * Pairs parsed values with their raw records; the empty defaults serve types whose permission
     * is missing.
     */
    private data class ReadResult<T>(
        val values: List<T> = emptyList(),
        val raw: List<SamsungRawRecord> = emptyList(),
    )

    /**
     * True when the set contains the READ permission registered for the type in permissionByType.
     */
    private infix fun Set<Permission>.has(type: DataType): Boolean =
        permissionByType.getValue(type) in this

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Errors that are not AuthorizationException show their message, or the exception class name
     * when the message is null; for AuthorizationException, one specific error code gets setup
     * guidance, and any other code is shown with the SDK's message, with placeholders when the
     * code or message is null.
     */
    private fun authorizationFailureMessage(error: Throwable): String {
        if (error !is AuthorizationException) {
            return "Samsung Health authorization failed: ${error.message ?: error::class.java.simpleName}"
        }
        return if (error.errorCode == 2003) {
            "Samsung has not authorized this Alvovel signature. For local testing, enable Samsung Health Data SDK Developer mode and Data Read. Public builds require Samsung partner registration."
        } else {
            "Samsung Health denied authorization (${error.errorCode ?: "unknown"}): ${error.errorMessage ?: "No details returned."}"
        }
    }

    /**
     * Walks the baseContext chain; an Activity is itself a ContextWrapper, so it is checked inside
     * the loop, and a chain that ends in a context that is not a wrapper returns null.
     */
    private fun findActivity(context: Context): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    /**
     * Parses the ISO day key produced by LocalDate.toString back into a date and returns local
     * midnight of that date in the given zone as an Instant.
     */
    private fun String.atStartOfDay(zone: ZoneId): Instant =
        LocalDate.parse(this).atStartOfDay(zone).toInstant()
}
