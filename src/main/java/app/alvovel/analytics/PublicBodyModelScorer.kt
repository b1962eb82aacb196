/*
 * Recomputes stored daily recovery, effort and sleep scores and per-workout exertion for one data
 * source, and writes the results back through the repository. recomputeSourceScores walks the
 * source's most recent days in date order. For each day it rescores workouts from heart-rate
 * windows or an average-HR estimate, builds an exertion snapshot from that day's HR samples, and
 * passes that effort, the earlier-day history and the sleep-timing spread into scoreDailyInputs.
 * Each day's sleep and recovery detail rows replace that day's stored keys at once. Changed daily
 * recovery and strain values are collected and upserted in a single batch after the loop.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceCatalog
import app.alvovel.data.BodySourceIds
import app.alvovel.data.BodySourcePolicy
import app.alvovel.data.DailyMetric
import app.alvovel.data.MetricSeriesRow
import app.alvovel.data.SleepSession
import app.alvovel.data.WhoopRepository
import app.alvovel.data.WorkoutRow

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object PublicBodyModelScorer {
    /**
     * Counts of daily rows and workouts actually written during one recompute run; unchanged rows
     * are not counted.
     */
    data class Result(
        val dailyRowsUpdated: Int,
        val workoutsUpdated: Int,
    )

    /**
     * recovery repeats recoveryReceipt's overall value; both are null when the day has no HRV.
     */
    data class DailyScores(
        val recovery: Double?,
        val recoveryReceipt: RecoveryScorer.RecoveryScore?,
        val effort: Double?,
        val sleep: RestScorer.SleepScore?,
        val sleepNeedHours: Double,
    )

    /**
     * Pure computation with no repository access. Effort is resolved first because the sleep-need
     * estimate depends on it. A measured effort is used only when it is finite and within 0..100;
     * otherwise the day's stored strain is used, which may itself be null.
     */
    fun scoreDailyInputs(
        day: DailyMetric,
        history: List<DailyMetric>,
        measuredEffort: Double?,
        timingVariationMinutes: Double?,
        profile: UserProfile,
    ): DailyScores {
        val effort = measuredEffort?.takeIf { it.isFinite() && it in 0.0..100.0 } ?: day.strain
        /**
         * Days without a total sleep value are dropped, and minutes become hours, for example 450
         * min gives 7.5 h.
         */
        val pastHours = history.mapNotNull { it.totalSleepMin?.div(60.0) }
        val sleepNeed = RestScorer.personalNeedHours(
            recentAsleepHours = pastHours,
            dayStrain = effort,
            ageYears = profile.age,
        )
        val sleep = RestScorer.sleepScoreFromDaily(day, sleepNeed, timingVariationMinutes)
        /**
         * Null when the day has no avgHrv, which leaves recovery null in the result.
         */
        val recoveryReceipt = scoreRecoveryReceipt(day, history)
        return DailyScores(
            recovery = recoveryReceipt?.overall,
            recoveryReceipt = recoveryReceipt,
            effort = effort,
            sleep = sleep,
            sleepNeedHours = sleepNeed,
        )
    }

    /**
     * Wrapper that fixes the source id to "health-connect".
     */
    suspend fun recomputeHealthConnectScores(
        repo: WhoopRepository,
        profile: UserProfile,
        maxHr: Double,
        maxDays: Int = SCORE_DAYS,
    ): Result = recomputeSourceScores(repo, "health-connect", profile, maxHr, maxDays)

    /**
     * Order inside each day matters. Workouts are filled in first, so their strains can feed the
     * exertion fallback, and that exertion then drives the sleep-need and sleep scores. Detail
     * series are replaced per day inside the loop, while daily rows are upserted only once at the
     * end.
     */
    suspend fun recomputeSourceScores(
        repo: WhoopRepository,
        sourceId: String,
        profile: UserProfile,
        maxHr: Double,
        maxDays: Int = SCORE_DAYS,
    ): Result {
        // Days are sorted by their day string, so takeLast picks the latest days and the history
        // filter's string comparisons line up with this order.
        val days = repo.days(sourceId).sortedBy { it.day }
        // A source with no days is left untouched and reports zero updates.
        if (days.isEmpty()) return Result(0, 0)
        val zone = ZoneId.systemDefault()
        var dailyUpdated = 0
        var workoutsUpdated = 0
        val updatedDays = mutableListOf<DailyMetric>()
        // maxDays is coerced to at least 1, so 0 still rescores the last day. With 120 days and
        // the default of 90, the oldest 30 days serve only as history.
        val target = days.takeLast(maxDays.coerceAtLeast(1))
        // A single "now" is shared by every day, so all exertion evaluations in one run use the
        // same cutoff.
        val nowSeconds = System.currentTimeMillis() / 1000L
        // Sleep sessions are loaded once, from epoch 0 to now and capped at 5,000, then reused for
        // every day's midpoint variation.
        val allSleepSessions = repo.sleepSessions(
            sourceId = sourceId,
            fromTs = 0L,
            toTs = nowSeconds,
            limit = 5_000,
        )
        val sourcePolicy = repo.sourcePolicy.value
        for (day in target) {
            // Days whose window cannot be built are skipped with no writes at all.
            val range = DailyExertionEvidence.dayWindow(day.day, zone) ?: continue
            // History comes from the full day list, not just target, so days older than maxDays
            // still calibrate the baselines.
            val history = calibrationHistoryForDay(days, sourceId, sourcePolicy, day.day)
            // The end is passed as the last second inside the window.
            val workouts = repo.workouts(sourceId, range.startInclusive, range.endExclusive - 1L)
            val scoredWorkouts = workouts.map { workout ->
                if (workout.endTs <= workout.startTs) {
                    workout
                } else {
                    // The first HR window that ManualWorkoutRescore can score wins, and its
                    // sourceId is kept so the note can credit where the heart rate came from.
                    val exact = repo.workoutHrWindows(workout, workout.endTs, MAX_HR_SAMPLES_PER_DAY)
                        .firstNotNullOfOrNull { window ->
                            ManualWorkoutRescore.scored(
                                hrSamples = window.samples,
                                profile = profile,
                                maxHr = maxHr,
                                startTs = workout.startTs,
                                endTsExclusive = workout.endTs,
                            )?.let { score -> window.sourceId to score }
                        }
                    val exactSource = exact?.first
                    // Falls back to the average-HR estimate. If that is also null, the workout is
                    // left unchanged.
                    val scored = exact?.second ?: ManualWorkoutRescore.estimatedFromAverageHr(
                        avgHr = workout.avgHr,
                        durationSeconds = workout.endTs - workout.startTs,
                        profile = profile,
                        maxHr = maxHr,
                    ) ?: return@map workout
                    // Only null fields are filled, so stored values are never overwritten and a
                    // fully populated workout compares equal and is not rewritten. The note
                    // records an estimate, credits another source's HR, or stays null when the HR
                    // came from this source.
                    workout.copy(
                        energyKcal = workout.energyKcal ?: scored.kcal,
                        avgHr = workout.avgHr ?: scored.avgHr,
                        maxHr = workout.maxHr ?: scored.maxHr,
                        strain = workout.strain ?: scored.strain,
                        notes = workout.notes ?: if (exact == null) {
                            "Exertion estimated from provider average HR and duration."
                        } else if (exactSource != null && exactSource != sourceId) {
                            val sourceName = BodySourceCatalog.displayName(exactSource)
                            "Exertion scored from $sourceName heart rate."
                        } else {
                            null
                        },
                    )
                }
            }
            // map keeps order, so indexes line up and data-class equality finds the workouts that
            // gained a value.
            val changed = scoredWorkouts.filterIndexed { index, workout ->
                workout != workouts[index]
            }
            if (changed.isNotEmpty()) {
                repo.upsertWorkouts(changed)
                workoutsUpdated += changed.size
            }
            // scoredWorkouts is passed so freshly filled strains count toward the workout
            // fallback.
            val exertion = scoreDayEffort(
                repo = repo,
                sourceId = sourceId,
                day = day,
                zone = zone,
                maxHr = maxHr,
                workouts = scoredWorkouts,
                nowSeconds = nowSeconds,
            )
            // Replaced even when there are no rows, which clears stale exertion keys for the day.
            repo.replaceMetricSeriesKeysForDay(
                sourceId = sourceId,
                day = day.day,
                keys = DailyExertionEvidence.keys,
                rows = exertion.rows(),
            )
            val scores = scoreDailyInputs(
                day = day,
                history = history,
                measuredEffort = exertion.score,
                timingVariationMinutes = sleepMidpointVariationMinutes(
                    sessions = allSleepSessions,
                    day = day.day,
                    zone = zone,
                ),
                profile = profile,
            )
            val sleepNeedHours = scores.sleepNeedHours
            val sleep = scores.sleep
            val recovery = scores.recovery
            // Rows exist only when a sleep score was produced. Optional components are skipped
            // when null, and the evidence weight is stored as a percent, for example 0.8 gives 80.
            val sleepSeries = buildList {
                sleep?.let {
                    add(MetricSeriesRow(sourceId, day.day, SleepPerformance, it.overall))
                    add(MetricSeriesRow(sourceId, day.day, SleepDurationScore, it.duration))
                    it.continuity?.let { value -> add(MetricSeriesRow(sourceId, day.day, SleepContinuityScore, value)) }
                    it.fragmentation?.let { value -> add(MetricSeriesRow(sourceId, day.day, SleepFragmentationScore, value)) }
                    it.architecture?.let { value -> add(MetricSeriesRow(sourceId, day.day, SleepArchitectureScore, value)) }
                    it.regularity?.let { value -> add(MetricSeriesRow(sourceId, day.day, SleepRegularityScore, value)) }
                    add(MetricSeriesRow(sourceId, day.day, SleepScoreEvidencePct, it.evidenceWeight * 100.0))
                    add(MetricSeriesRow(sourceId, day.day, SleepScoreModelVersion, it.modelVersion.toDouble()))
                    add(MetricSeriesRow(sourceId, day.day, SleepNeedMin, sleepNeedHours * 60.0))
                }
            }
            // An empty list still replaces the keys, deleting old sleep rows when no score could
            // be made.
            repo.replaceMetricSeriesKeysForDay(sourceId, day.day, SLEEP_SCORE_KEYS, sleepSeries)
            val recoverySeries = scores.recoveryReceipt?.metricRows(sourceId, day.day).orEmpty()
            repo.replaceMetricSeriesKeysForDay(sourceId, day.day, RECOVERY_SCORE_KEYS, recoverySeries)
            // Stored values are kept when a new score is null.
            val updated = day.copy(
                recovery = recovery ?: day.recovery,
                strain = exertion.score ?: day.strain,
            )
            // Only changes of at least 0.05 count. For example, 61.02 against a stored 61.0 is
            // neither written nor counted.
            if (!sameScore(updated.recovery, day.recovery) || !sameScore(updated.strain, day.strain)) {
                updatedDays += updated
                dailyUpdated++
            }
        }
        // One batch write after the loop. Daily rows are not read back inside it, so ordering
        // within the batch does not affect scoring.
        if (updatedDays.isNotEmpty()) repo.upsertDailyMetrics(updatedDays)
        return Result(dailyUpdated, workoutsUpdated)
    }

    /**
     * Spread of sleep midpoints around a circular clock, in minutes. Each end date keeps its
     * longest session of 3–16 hours ending on or before the day. Up to the latest 14 are used, and
     * fewer than 7 gives null.
     */
    private fun sleepMidpointVariationMinutes(
        sessions: List<SleepSession>,
        day: String,
        zone: ZoneId,
    ): Double? {
        // An unparsable day string gives null instead of throwing.
        val targetDay = runCatching { LocalDate.parse(day) }.getOrNull() ?: return null
        val usable = sessions
            .filter { session ->
                val minutes = (session.endTs - session.startTs) / 60.0
                minutes in 180.0..960.0 &&
                    Instant.ofEpochSecond(session.endTs).atZone(zone).toLocalDate() <= targetDay
            }
            .groupBy { session ->
                Instant.ofEpochSecond(session.endTs).atZone(zone).toLocalDate()
            }
            .mapNotNull { (_, daySessions) -> daySessions.maxByOrNull { it.endTs - it.startTs } }
            .sortedBy { it.endTs }
            .takeLast(14)
        if (usable.size < 7) return null
        // The midpoint is converted to minutes since local midnight, for example 03:30:30 gives
        // 210.5.
        val midpoints = usable.map { session ->
            val midpoint = session.startTs + (session.endTs - session.startTs) / 2L
            val time = Instant.ofEpochSecond(midpoint).atZone(zone)
            time.hour * 60.0 + time.minute + time.second / 60.0
        }
        // Minutes map to angles on a 24-hour circle, so 23:50 and 00:10 sit next to each other
        // rather than 1,420 minutes apart.
        val angles = midpoints.map { it / (24.0 * 60.0) * 2.0 * kotlin.math.PI }
        val x = angles.sumOf { cos(it) }
        val y = angles.sumOf { sin(it) }
        // The circular mean comes from atan2, which returns -π..π. Adding 1,440 and taking the
        // remainder keeps the result in 0..1,440, for example -π/2 gives -360, then 1,080, which
        // is 18:00.
        val center = (atan2(y, x) / (2.0 * kotlin.math.PI) * 1_440.0 + 1_440.0) % 1_440.0
        val deviations = midpoints.map { circularMinuteDifference(it, center) }
        // Sample standard deviation with n-1; n is at least 7 here, so there is no division by
        // zero.
        return sqrt(deviations.sumOf { it * it } / (deviations.size - 1))
    }

    /**
     * Builds the day's exertion snapshot from raw HR samples with workout intervals marked. Throws
     * IllegalArgumentException if the window or the evaluation is null. The caller skips days
     * without a window, so only evaluate can trigger that here.
     */
    private suspend fun scoreDayEffort(
        repo: WhoopRepository,
        sourceId: String,
        day: DailyMetric,
        zone: ZoneId,
        maxHr: Double,
        workouts: List<WorkoutRow>,
        nowSeconds: Long,
    ): DailyExertionEvidence.Snapshot {
        val range = requireNotNull(DailyExertionEvidence.dayWindow(day.day, zone))
        val samples = repo.hrSamples(
            sourceId = sourceId,
            fromTs = range.startInclusive,
            toTs = range.endExclusive - 1L,
            limit = MAX_HR_SAMPLES_PER_DAY,
        )
        // Intervals are closed ranges from start to end, and non-positive durations are excluded.
        val intervals = workouts.filter { it.endTs > it.startTs }.map { it.startTs..it.endTs }
        val windowEvidence = requireNotNull(
            DailyExertionEvidence.evaluate(
                sourceId = sourceId,
                day = day.day,
                zone = zone,
                samples = samples,
                maxHrBpm = maxHr,
                workoutWindows = intervals,
                nowEpochSec = nowSeconds,
            ),
        )
        // The combined strain of the workouts is offered as a fallback to the window-based
        // snapshot.
        return DailyExertionEvidence.withWorkoutFallback(
            snapshot = windowEvidence,
            workoutScore = combineWorkoutEfforts(workouts.mapNotNull { it.strain }),
        )
    }

    // Days strictly before [day]; when this source is the primary one, only days
    // from the policy's epoch start onward are kept.
    internal fun calibrationHistoryForDay(
        all: List<DailyMetric>,
        sourceId: String,
        policy: BodySourcePolicy,
        day: String,
    ): List<DailyMetric> {
        // The epoch cutoff applies only when the policy's primary source has the same base source
        // as this one. Otherwise every earlier day counts.
        val epochStart = policy.primarySourceId
            ?.takeIf { BodySourceIds.baseSource(it) == BodySourceIds.baseSource(sourceId) }
            ?.let { policy.epochStartDay }
        return all.filter { metric ->
            metric.day < day &&
                (epochStart == null || metric.day >= epochStart)
        }
    }

    /**
     * Efforts are combined on StrainScorer's trimp scale, not by adding strains. Non-finite or
     * non-positive efforts are dropped and the rest clamped to 0..100, and null is returned when
     * nothing positive remains.
     */
    fun combineWorkoutEfforts(efforts: List<Double>): Double? {
        val trimps = efforts
            .filter { it.isFinite() && it > 0.0 }
            .map { StrainScorer.strainToTrimp(it.coerceIn(0.0, 100.0)) }
        val total = trimps.sum()
        if (total <= 0.0) return null
        return StrainScorer.trimpToStrain(total)
    }

    /**
     * Requires HRV, while resting HR and respiration may be null. The histories keep nulls in
     * place, one entry per earlier day, and are folded into baselines with each metric's own
     * Baselines config.
     */
    internal fun scoreRecoveryReceipt(day: DailyMetric, history: List<DailyMetric>): RecoveryScorer.RecoveryScore? {
        val hrv = day.avgHrv ?: return null
        val rhr = day.restingHr?.toDouble()
        val hrvHist = history.map { it.avgHrv }
        val rhrHist = history.map { it.restingHr?.toDouble() }
        val respHist = history.map { it.respRateBpm }
        return RecoveryScorer.score(
            hrv = hrv,
            rhr = rhr,
            resp = day.respRateBpm,
            hrvBaseline = Baselines.foldHistory(hrvHist, Baselines.hrvCfg),
            rhrBaseline = Baselines.foldHistory(rhrHist, Baselines.restingHRCfg),
            respBaseline = Baselines.foldHistory(respHist, Baselines.respCfg),
            skinTempDev = day.skinTempDevC,
        )
    }

    /**
     * Caps the HR samples read per day and per workout window fetch.
     */
    private const val MAX_HR_SAMPLES_PER_DAY = 500_000
    private const val SCORE_DAYS = 90

    private const val SleepPerformance = "sleep_performance"
    private const val SleepDurationScore = "sleep_duration_score"
    private const val SleepContinuityScore = "sleep_continuity_score"
    private const val SleepFragmentationScore = "sleep_fragmentation_score"
    private const val SleepArchitectureScore = "sleep_architecture_score"
    private const val SleepRegularityScore = "sleep_regularity_score"
    private const val SleepScoreEvidencePct = "sleep_score_evidence_pct"
    private const val SleepScoreModelVersion = "sleep_score_model_version"

    /**
     * The entries are compile-time constants inlined here, so listing SleepNeedMin before its
     * declaration is fine.
     */
    private val SLEEP_SCORE_KEYS = listOf(
        SleepPerformance,
        SleepDurationScore,
        SleepContinuityScore,
        SleepFragmentationScore,
        SleepArchitectureScore,
        SleepRegularityScore,
        SleepScoreEvidencePct,
        SleepScoreModelVersion,
        SleepNeedMin,
    )

    private const val SleepNeedMin = "sleep_need_min"

    /**
     * Every key that metricRows can write, so replacing them clears values omitted on a later run.
     */
    private val RECOVERY_SCORE_KEYS = listOf(
        RecoveryScore,
        RecoveryAutonomicScore,
        RecoveryHrvScore,
        RecoveryRhrScore,
        RecoveryHrvValue,
        RecoveryHrvBaseline,
        RecoveryHrvDeltaPct,
        RecoveryHrvZ,
        RecoveryRhrValue,
        RecoveryRhrBaseline,
        RecoveryRhrDeltaBpm,
        RecoveryRhrZ,
        RecoveryRespValue,
        RecoveryRespBaseline,
        RecoveryRespDelta,
        RecoveryRespZ,
        RecoveryRespPenalty,
        RecoveryTempDev,
        RecoveryTempPenalty,
        RecoveryStabilityPenalty,
        RecoveryEvidencePct,
        RecoveryBaselineNights,
        RecoveryModelVersion,
    )

    private const val RecoveryScore = "recovery_score"
    private const val RecoveryAutonomicScore = "recovery_autonomic_score"
    private const val RecoveryHrvScore = "recovery_hrv_score"
    private const val RecoveryRhrScore = "recovery_rhr_score"
    private const val RecoveryHrvValue = "recovery_hrv_value"
    private const val RecoveryHrvBaseline = "recovery_hrv_baseline"
    private const val RecoveryHrvDeltaPct = "recovery_hrv_delta_pct"
    private const val RecoveryHrvZ = "recovery_hrv_z"
    private const val RecoveryRhrValue = "recovery_rhr_value"
    private const val RecoveryRhrBaseline = "recovery_rhr_baseline"
    private const val RecoveryRhrDeltaBpm = "recovery_rhr_delta_bpm"
    private const val RecoveryRhrZ = "recovery_rhr_z"
    private const val RecoveryRespValue = "recovery_resp_value"
    private const val RecoveryRespBaseline = "recovery_resp_baseline"
    private const val RecoveryRespDelta = "recovery_resp_delta"
    private const val RecoveryRespZ = "recovery_resp_z"
    private const val RecoveryRespPenalty = "recovery_resp_penalty"
    private const val RecoveryTempDev = "recovery_temp_dev_c"
    private const val RecoveryTempPenalty = "recovery_temp_penalty"
    private const val RecoveryStabilityPenalty = "recovery_stability_penalty"
    private const val RecoveryEvidencePct = "recovery_evidence_pct"
    private const val RecoveryBaselineNights = "recovery_baseline_nights"
    private const val RecoveryModelVersion = "recovery_model_version"

    /**
     * Flattens a recovery score into series rows. HRV parts are always present, while resting-HR,
     * respiration and temperature parts appear only when those inputs existed.
     */
    internal fun RecoveryScorer.RecoveryScore.metricRows(sourceId: String, day: String): List<MetricSeriesRow> = buildList {
        addMetricRow(sourceId, day, RecoveryScore, overall)
        addMetricRow(sourceId, day, RecoveryAutonomicScore, autonomic)
        addMetricRow(sourceId, day, RecoveryHrvScore, hrv.score)
        addMetricRow(sourceId, day, RecoveryRhrScore, rhr?.score)
        addMetricRow(sourceId, day, RecoveryHrvValue, hrv.current)
        addMetricRow(sourceId, day, RecoveryHrvBaseline, hrv.baseline)
        addMetricRow(sourceId, day, RecoveryHrvDeltaPct, hrv.deltaPct)
        addMetricRow(sourceId, day, RecoveryHrvZ, hrv.z)
        addMetricRow(sourceId, day, RecoveryRhrValue, rhr?.current)
        addMetricRow(sourceId, day, RecoveryRhrBaseline, rhr?.baseline)
        addMetricRow(sourceId, day, RecoveryRhrDeltaBpm, rhr?.delta)
        addMetricRow(sourceId, day, RecoveryRhrZ, rhr?.z)
        addMetricRow(sourceId, day, RecoveryRespValue, respiration?.current)
        addMetricRow(sourceId, day, RecoveryRespBaseline, respiration?.baseline)
        addMetricRow(sourceId, day, RecoveryRespDelta, respiration?.delta)
        addMetricRow(sourceId, day, RecoveryRespZ, respiration?.z)
        addMetricRow(sourceId, day, RecoveryRespPenalty, respiration?.penalty)
        addMetricRow(sourceId, day, RecoveryTempDev, temperature?.current)
        addMetricRow(sourceId, day, RecoveryTempPenalty, temperature?.penalty)
        addMetricRow(sourceId, day, RecoveryStabilityPenalty, stabilityPenalty)
        addMetricRow(sourceId, day, RecoveryEvidencePct, evidenceWeight * 100.0)
        addMetricRow(sourceId, day, RecoveryBaselineNights, baselineNights.toDouble())
        addMetricRow(sourceId, day, RecoveryModelVersion, modelVersion.toDouble())
    }

    private fun MutableList<MetricSeriesRow>.addMetricRow(
        sourceId: String,
        day: String,
        key: String,
        value: Double?,
    ) {
        // Null and non-finite values are skipped, so a NaN z-score writes no row.
        if (value != null && value.isFinite()) add(MetricSeriesRow(sourceId, day, key, value))
    }

    /**
     * Both null counts as the same. Otherwise both must be present and differ by less than 0.05.
     */
    private fun sameScore(a: Double?, b: Double?): Boolean =
        (a == null && b == null) || (a != null && b != null && abs(a - b) < 0.05)

    /**
     * Wraps the difference into -720..720 minutes, for example 1,430 minus 10 gives 1,420, which
     * becomes -20.
     */
    private fun circularMinuteDifference(value: Double, center: Double): Double {
        var difference = value - center
        while (difference > 720.0) difference -= 1_440.0
        while (difference < -720.0) difference += 1_440.0
        return difference
    }
}
