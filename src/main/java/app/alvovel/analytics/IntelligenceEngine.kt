/*
 * Walks a short range of recent days, oldest first. For each day it reads the raw heart-rate,
 * movement, RR and respiration streams, finds the night's sleep and stages, detects the day's
 * workouts and exertion, and scores recovery and sleep against earlier computed days. Each day's
 * daily row, exertion series and sleep session are written under the computed device id before the
 * next day runs, so later days in the same pass see it in their baselines.
 * runEffortRescoreIfNeeded reuses this pass to rebuild days whose effort has no stored
 * exertion-mode row.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import app.alvovel.data.GravitySample
import app.alvovel.data.HrSample
import app.alvovel.data.RespSample
import app.alvovel.data.RrInterval
import app.alvovel.data.SleepSession
import app.alvovel.data.WhoopRepository
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.TreeMap
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The research-mode pipeline over a strap's raw streams. For each recent day it finds the night's
 * sleep (the longest stretch of resting heart rate, staged by SleepStager), its resting HR and HRV,
 * the day's Exertion around the workouts WorkoutDetector finds, and Recovery and Sleep scores
 * against the earlier computed days; the results are stored under the strap's computed source id.
 */
object IntelligenceEngine {
    /** One analysed day. */
    data class Computed(val result: DayResult)

    /**
     * By default a pass covers today and the two days before it.
     */
    private const val RECENT_DAYS = 3
    /**
     * Caps the rows read per stream for one day.
     */
    private const val MAX_SAMPLES = 500_000
    /** Earlier computed days read as the baseline history. */
    private const val HISTORY_DAYS = 60L
    /** The night window runs from 18:00 the evening before to noon of the day. */
    private const val NIGHT_BEFORE_S = 6 * 3_600L
    private const val NIGHT_AFTER_S = 12 * 3_600L
    /** A minute is resting when its HR is within this of the night's floor (5th percentile). */
    private const val SLEEP_HR_MARGIN = 12.0
    private const val SLEEP_MAX_GAP_MINUTES = 20
    /**
     * A resting run must cover at least three hours, counting its last minute, to be taken as the
     * night.
     */
    private const val SLEEP_MIN_MINUTES = 180

    /** Analyses the recent days off the main thread; see [analyzeRecentOnCpu]. */
    suspend fun analyzeRecent(
        repository: WhoopRepository,
        baseProfile: UserProfile,
        maxDays: Int = RECENT_DAYS,
        deviceId: String? = null,
        hrMax: Int? = null,
        nowSec: Long = System.currentTimeMillis() / 1000L,
    ): List<Computed> = withContext(Dispatchers.Default) {
        // Runs on Dispatchers.Default, so a main-thread caller suspends instead of blocking.
        analyzeRecentBlock(repository, baseProfile, maxDays, deviceId, hrMax?.toDouble(), nowSec)
    }

    /**
     * The last [maxDays] local days up to [nowSec], oldest first, of the raw streams stored under
     * [importedDeviceId] (the strap when null); a day without heart rate is skipped. Without
     * [maxHROverride] the age-predicted max HR applies.
     */
    suspend fun analyzeRecentOnCpu(
        repository: WhoopRepository,
        baseProfile: UserProfile,
        maxDays: Int,
        importedDeviceId: String?,
        maxHROverride: Double?,
        nowSec: Long,
    ): List<Computed> {
        val sourceId = importedDeviceId ?: BodySourceIds.STRAP
        val computedId = repository.computedDeviceId(sourceId)
        val zone = ZoneId.systemDefault()
        val today = Instant.ofEpochSecond(nowSec).atZone(zone).toLocalDate()
        // maxDays below 1 is treated as 1; maxDays 3 covers today and the two days before it.
        val first = today.minusDays(maxDays.coerceAtLeast(1) - 1L)
        // Without an override, max HR comes from Zones using the age rounded to whole years.
        val maxHr = maxHROverride ?: Zones.hrMaxTanaka(baseProfile.age.roundToInt()).toDouble()
        // Each analysed day joins the history, so the next day's baselines read it.
        val stored = repository.dailyMetrics(computedId, first.minusDays(HISTORY_DAYS).toString(), today.toString())
            .associateByTo(TreeMap<String, DailyMetric>()) { it.day }
        // Results are collected in day order, matching the loop below.
        val out = mutableListOf<Computed>()
        // The range is inclusive of both ends, so days run oldest first and each day can read the
        // ones just stored.
        for (offset in 0..ChronoUnit.DAYS.between(first, today)) {
            val day = first.plusDays(offset).toString()
            // A day whose local window cannot be built is skipped entirely.
            val window = DailyExertionEvidence.dayWindow(day, zone) ?: continue
            val from = window.startInclusive - NIGHT_BEFORE_S
            val nightEnd = window.startInclusive + NIGHT_AFTER_S
            // Reads from 18:00 the evening before through the last second of the day's window.
            val hr = repository.hrSamples(sourceId, from, window.endExclusive - 1L, MAX_SAMPLES)
            // A day without heart rate gets no row at all, not an empty one.
            if (hr.isEmpty()) continue
            val gravity = repository.gravitySamples(sourceId, from, window.endExclusive - 1L, MAX_SAMPLES)
            // Only heart rate before noon feeds the night search, while gravity goes in for the
            // whole span.
            val sleep = detectSleep(
                hr.filter { it.ts < nightEnd },
                gravity,
                repository.rrIntervals(sourceId, from, nightEnd, MAX_SAMPLES),
                repository.respSamples(sourceId, from, nightEnd, MAX_SAMPLES),
            )
            // From here only the day's own samples count, so the previous evening stays out of
            // workouts and exertion.
            val dayHr = hr.filter { it.ts >= window.startInclusive }
            val workouts = WorkoutDetector.detect(
                dayHr, gravity.filter { it.ts >= window.startInclusive }, sleep?.restingHR?.toDouble(),
                maxHROverride?.roundToInt(), baseProfile.age, baseProfile,
            )
            // A null result from evaluate throws here and ends the whole pass, not just this day.
            val exertion = requireNotNull(
                DailyExertionEvidence.evaluate(sourceId, day, zone, dayHr, maxHr, workouts.map { it.start..it.end }, nowSec),
            )
            // A null stage sums every non-WAKE segment as total sleep; with no sleep detected
            // every sum is null.
            fun stageMinutes(stage: String?): Double? = sleep?.stages
                ?.filter { if (stage == null) it.stage != "WAKE" else it.stage == stage }
                ?.sumOf { (it.end - it.start) / 60.0 }
            val measured = DailyMetric(
                deviceId = computedId,
                day = day,
                totalSleepMin = stageMinutes(null),
                efficiency = sleep?.efficiency,
                deepMin = stageMinutes("DEEP"),
                remMin = stageMinutes("REM"),
                lightMin = stageMinutes("LIGHT"),
                disturbances = sleep?.stages?.count { it.stage == "WAKE" },
                restingHr = sleep?.restingHR,
                avgHrv = sleep?.avgHRV,
                strain = exertion.score,
                exerciseCount = workouts.size,
            )
            // headMap(day) holds only days strictly before this one, including those written
            // earlier in this pass, so a day never scores against itself.
            val scores = PublicBodyModelScorer.scoreDailyInputs(measured, stored.headMap(day).values.toList(), exertion.score, null, baseProfile)
            // Fields this pass could not measure keep what the stored row holds.
            val daily = stored[day]?.let { WhoopRepository.coalesceDaily(measured.copy(recovery = scores.recovery), it) }
                ?: measured.copy(recovery = scores.recovery)
            // The daily row, the series and the session all use the computed id, so rows stored
            // under the raw source id are not touched.
            repository.upsertDailyMetrics(listOf(daily))
            // This day's exertion keys are replaced as a set, so a re-run leaves no leftover rows;
            // the evidence is relabelled to the computed id first.
            repository.replaceMetricSeriesKeysForDay(computedId, day, DailyExertionEvidence.keys, exertion.copy(sourceId = computedId).rows())
            // The night is detected afresh each pass, so its earlier session is replaced.
            repository.deleteComputedSleepSessionsEndingInRange(computedId, from, nightEnd)
            // When no night is found, the delete above has still run, so the day is left with no
            // computed session.
            sleep?.let {
                repository.upsertSleepSessions(
                    listOf(SleepSession(computedId, it.start, it.end, it.efficiency, it.restingHR, it.avgHRV, stagesJson(it.stages))),
                )
            }
            // Updating the map makes this day part of the next day's baseline history.
            stored[day] = daily
            // The rest field carries the overall sleep score alongside the recovery and exertion
            // already in the row.
            out += Computed(
                DayResult(daily, listOfNotNull(sleep), workouts, scores.recovery, exertion.score, rest = scores.sleep?.overall),
            )
        }
        return out
    }

    /**
     * Re-analyses the computed days of [deviceId] whose Effort was stored without the current
     * model's exertion evidence, from the oldest such day on; waits while the app recomputes, and
     * calls [onDone] once the check has run.
     */
    suspend fun runEffortRescoreIfNeeded(
        repository: WhoopRepository,
        profile: UserProfile,
        deviceId: String,
        hrMax: Int,
        isRecomputing: () -> Boolean,
        onDone: () -> Unit,
    ) {
        // Polls once a second until a running recompute ends, so the two passes do not write the
        // same days together.
        while (isRecomputing()) delay(1_000L)
        val computedId = repository.computedDeviceId(deviceId)
        val days = repository.days(computedId)
        if (days.isNotEmpty()) {
            // A day that already has an exertion-mode row counts as scored under the current
            // model.
            val scored = repository.metricSeries(computedId, DailyExertionEvidence.KEY_MODE, days.first().day, days.last().day)
                .map { it.day }.toSet()
            // Only days with a stored effort value but no mode row qualify; days without strain
            // are left as they are.
            val oldest = days.firstOrNull { it.strain != null && it.day !in scored }?.day
            if (oldest != null) {
                val nowSec = System.currentTimeMillis() / 1000L
                val today = Instant.ofEpochSecond(nowSec).atZone(ZoneId.systemDefault()).toLocalDate()
                // Example: an oldest day 10 days back gives a span of 11. The pass then rewrites
                // that day and every day after it through today.
                val span = ChronoUnit.DAYS.between(LocalDate.parse(oldest), today).toInt() + 1
                analyzeRecent(repository, profile, span, deviceId, hrMax, nowSec)
            }
        }
        // Called whether or not anything was rescored, including for an empty history.
        onDone()
    }

    /**
     * The night's main sleep: the longest run of resting minutes, joined across gaps of up to 20
     * minutes, when it lasts at least three hours. Efficiency is the share of non-WAKE epochs, in
     * percent.
     */
    private fun detectSleep(
        hr: List<HrSample>,
        gravity: List<GravitySample>,
        rr: List<RrInterval>,
        resp: List<RespSample>,
    ): DetectedSleep? {
        // Valid samples (25..250 bpm) are bucketed by the start of their minute, with floorDiv
        // keeping negative timestamps in the right minute, and each minute's mean is kept in time
        // order.
        val minutes = hr.filter { it.bpm in 25..250 }
            .groupBy { Math.floorDiv(it.ts, 60L) * 60L }
            .mapValues { (_, s) -> s.sumOf { it.bpm }.toDouble() / s.size }
            .toSortedMap()
        if (minutes.isEmpty()) return null
        // The floor is the 5th-percentile minute: with 400 minutes it is the value at sorted index
        // 20.
        val floor = minutes.values.sorted().let { it[(it.size * 0.05).toInt()] }
        val runs = mutableListOf<MutableList<Long>>()
        for ((minute, bpm) in minutes) {
            // With a floor of 50, minutes at 62 bpm or below count as resting.
            if (bpm > floor + SLEEP_HR_MARGIN) continue
            val run = runs.lastOrNull()
            // A minute joins the current run when it starts at most 21 minutes after the run's
            // last minute, which allows up to 20 missing or non-resting minutes between them.
            if (run != null && minute - run.last() <= (SLEEP_MAX_GAP_MINUTES + 1) * 60L) run += minute
            else runs += mutableListOf(minute)
        }
        // Runs are compared by the span between their first and last minute starts; the threshold
        // adds the final minute, so three hours needs last - first of at least 179 minutes.
        val night = runs.maxByOrNull { it.last() - it.first() }
            ?.takeIf { it.last() + 60L - it.first() >= SLEEP_MIN_MINUTES * 60L } ?: return null
        val start = night.first()
        val end = night.last() + 60L
        val epochs = SleepStager.stage(start, end, gravity, hr, rr, resp)
        // Each epoch's stage holds until the next staged epoch, so gaps in the samples stay in the night.
        val stages = mutableListOf<StageSegment>()
        epochs.forEachIndexed { i, epoch ->
            val until = epochs.getOrNull(i + 1)?.ts ?: end
            val last = stages.lastOrNull()
            // An epoch with the same stage as the previous segment extends that segment instead of
            // opening a new one.
            if (last != null && last.stage == epoch.stage) last.end = until
            else stages += StageSegment(epoch.ts, until, epoch.stage)
        }
        // Resting HR and HRV are measured only between the run's start and end, not across the
        // whole night window.
        return DetectedSleep(
            start = start,
            end = end,
            efficiency = epochs.count { it.stage != "WAKE" } * 100.0 / epochs.size,
            stages = stages,
            restingHR = RecoveryScorer.restingHR(hr, start, end),
            avgHRV = HrvAnalyzer.analyze(rr, start, end).rmssd,
        )
    }

    /**
     * The JSON stores stages in lowercase, while the in-memory stages compared above use uppercase
     * names such as "WAKE".
     */
    private fun stagesJson(stages: List<StageSegment>): String = JSONArray().apply {
        stages.forEach { put(JSONObject().put("start", it.start).put("end", it.end).put("stage", it.stage.lowercase())) }
    }.toString()
}
