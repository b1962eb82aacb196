/*
 * Grades how much of a workout's heart-rate curve is usable and decides which derived metrics to
 * report. evaluate keeps samples with plausible bpm inside the workout window. It then scores them
 * with temporalCoveragePct and a sample-count floor, and only a measured curve gets recovery and
 * drift from EnduranceMetrics. Drift also needs sportFamily to match a known family, plus minimum
 * duration and coverage. The Result pairs the evidence level with a user-facing explanation chosen
 * from the same checks.
 */
package app.alvovel.analytics

import app.alvovel.data.HrSample
import app.alvovel.data.WorkoutRow
import kotlin.math.roundToInt

object WorkoutCardioAnalysis {
  private const val MIN_WORKOUT_SAMPLES = 12
  const val MIN_CURVE_COVERAGE_PCT = 60

  /** Drift is only computed for endurance sessions of at least 30 min
   *  with at least 70% heart-rate coverage. */
  const val MIN_DRIFT_DURATION_SECONDS = 1_800L
  const val MIN_DRIFT_COVERAGE_PCT = 70

  enum class Evidence { MISSING, PARTIAL, MEASURED }

  data class Result(
    val sourceId: String?,
    val sampleCount: Int,
    val coveragePct: Int?,
    val evidence: Evidence,
    val recovery: EnduranceMetrics.HeartRateRecovery?,
    val driftBpm: Double?,
    val explanation: String,
  )

  fun evaluate(
    row: WorkoutRow,
    samples: List<HrSample>,
    sourceId: String?,
  ): Result {
    /**
     * Keeps one sample per timestamp and sorts by time, so the drift calculation receives a
     * chronological curve without duplicates.
     */
    val valid = samples
      .asSequence()
      .filter { it.bpm in 30..240 && it.ts in row.startTs..row.endTs }
      .distinctBy { it.ts }
      .sortedBy { it.ts }
      .toList()
    val coverage = temporalCoveragePct(valid, row.startTs, row.endTs)
    /**
     * Null coverage, from a zero or negative window, counts as 0, so such workouts are never
     * measured; for example, 20 samples at 55% coverage stays PARTIAL.
     */
    val measured = valid.size >= MIN_WORKOUT_SAMPLES &&
      (coverage ?: 0) >= MIN_CURVE_COVERAGE_PCT
    val recovery = if (measured) {
      EnduranceMetrics.heartRateRecovery(samples, row.startTs, row.endTs)
    } else {
      null
    }
    val durationSeconds = row.endTs - row.startTs
    val drift = if (
      measured &&
        isEndurance(row) &&
        durationSeconds >= MIN_DRIFT_DURATION_SECONDS &&
        (coverage ?: 0) >= MIN_DRIFT_COVERAGE_PCT
    ) {
      EnduranceMetrics.cardiacDriftBpm(valid)
    } else {
      null
    }
    /**
     * MISSING is used only when no valid sample survives; any nonempty curve that misses the
     * thresholds is PARTIAL.
     */
    val evidence = when {
      valid.isEmpty() -> Evidence.MISSING
      measured -> Evidence.MEASURED
      else -> Evidence.PARTIAL
    }
    /**
     * Branch order matters: a session with both recovery and drift gets the drift message.
     */
    val explanation = when {
      valid.isEmpty() -> "No single-source heart-rate curve was stored for this workout."
      !measured -> "Only ${coverage ?: 0}% of the workout has usable heart-rate coverage. Recovery and drift are withheld."
      recovery == null && drift == null -> "The HR curve is usable, but this session has no supported recovery or steady-endurance drift result."
      drift != null -> "HR changed between the two halves of this session. Pace, power, heat and terrain are needed before calling it aerobic decoupling."
      else -> "Post-workout heart-rate change was captured from one source. Compare repeated sessions before judging improvement."
    }
    return Result(sourceId, valid.size, coverage, evidence, recovery, drift, explanation)
  }

  /** Percentage of time buckets in the workout window that hold at least one
   *  valid sample: 15-s buckets for sessions under 5 min, 30-s buckets under
   *  15 min, 60-s buckets beyond that. */
  fun temporalCoveragePct(samples: List<HrSample>, startTs: Long, endTs: Long): Int? {
    if (endTs <= startTs) return null
    val duration = endTs - startTs
    val bucketSeconds = when {
      duration < 5 * 60L -> 15L
      duration < 15 * 60L -> 30L
      else -> 60L
    }
    // Ceiling division counts a partial final bucket; for example, 610 s uses 30-s buckets, giving
    // 21 expected.
    val expected = ((duration + bucketSeconds - 1) / bucketSeconds).toInt().coerceAtLeast(1)
    val observed = samples
      .asSequence()
      .filter { it.bpm in 30..240 && it.ts in startTs..endTs }
      .map { ((it.ts - startTs) / bucketSeconds).coerceIn(0, expected - 1L) }
      .distinct()
      .count()
    // Each bucket counts once however many samples it holds, so dense sampling cannot push
    // coverage past 100.
    return (observed.toDouble() / expected * 100.0).coerceIn(0.0, 100.0).roundToInt()
  }

  /**
   * Any keyword-matched family counts as endurance, walking included.
   */
  private fun isEndurance(row: WorkoutRow): Boolean =
    sportFamily(row) != "other"

  /** Maps the sport label to a coarse family by keyword; unrecognized
   *  labels return "other". */
  fun sportFamily(row: WorkoutRow): String {
    // Substring checks run in order and the first match wins, so "treadmill walk" maps to run.
    val sport = row.sport.lowercase()
    return when {
      "run" in sport || "jog" in sport || "treadmill" in sport -> "run"
      "walk" in sport || "hike" in sport -> "walk"
      "cycle" in sport || "bike" in sport -> "cycle"
      "row" in sport -> "row"
      "swim" in sport -> "swim"
      "elliptical" in sport || "cardio" in sport -> "cardio"
      else -> "other"
    }
  }
}
