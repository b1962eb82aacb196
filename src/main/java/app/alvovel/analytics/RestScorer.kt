package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object RestScorer {

  // Version of the scoring model stored with each SleepScore.
  const val modelVersion = 4

  // Default need used until enough valid nights exist; personalNeedHours adjusts the bands by age.
  const val baselineNeedHours = 8.0
  /**
   * Fallback need for adults, and for ages that are unknown or out of range.
   */
  const val defaultSleepNeedHours = 8.0
  const val personalNeedFloor = 7.0
  const val personalNeedCeil = 9.0
  const val personalNeedQuantile = 0.75
  /**
   * Minimum number of valid nights before the measured percentile replaces the fallback.
   */
  const val minPersonalNeedNights = 14
  const val minRegularityNights = 7
  /**
   * Only the most recent 30 entries are considered.
   */
  const val needHabitWindow = 30

  // Component weights. Regularity only counts when a timing signal is supplied.
  const val wDuration = 0.40
  const val wEfficiency = 0.40
  const val wRestorative = 0.05
  const val wFragmentation = 0.0
  const val wConsistency = 0.15

  // Lower bound applied to each component in the harmonic mean.
  private const val minimumDomainContribution = 5.0
  const val continuityExcellent = 0.98
  const val continuityGood = 0.85
  const val continuityPoor = 0.65

  const val deepTargetShare = 0.16
  const val remTargetShare = 0.20
  const val restorativeTargetShare = 0.36

  data class SleepScore(
    val overall: Double,
    val duration: Double,
    val continuity: Double?,
    val architecture: Double?,
    val regularity: Double?,
    val fragmentation: Double? = null,
    val evidenceWeight: Double = 0.4,
    val modelVersion: Int = RestScorer.modelVersion,
  )

  // Need is the 75th percentile of recent valid nights, bounded by age-dependent limits; with too
  // few nights the age-dependent default is used.
  fun personalNeedHours(
    recentAsleepHours: List<Double>,
    dayStrain: Double?,
    ageYears: Double? = null,
  ): Double {
    /**
     * An age that is NaN, infinite or outside 5 to 120 counts as unknown, so the adult bands
     * apply.
     */
    val safeAge = ageYears?.takeIf { it.isFinite() && it in 5.0..120.0 }
    val (fallback, floor, ceil) = when {
      safeAge != null && safeAge < 18.0 -> Triple(9.0, 8.0, 10.0)
      safeAge != null && safeAge >= 65.0 -> Triple(7.5, 7.0, 8.5)
      else -> Triple(defaultSleepNeedHours, personalNeedFloor, personalNeedCeil)
    }
    /**
     * The window is taken before filtering, so invalid entries use up slots and fewer than 30
     * nights may remain. Fewer than 14 valid nights selects the fallback.
     */
    val clean = recentAsleepHours.takeLast(needHabitWindow)
      .filter { it.isFinite() && it in 3.0..14.0 }
      .sorted()
    val bedrock = if (clean.size < minPersonalNeedNights) fallback else {
      // Interpolated 75th percentile over the sorted nights. With 14 nights, lastIndex is 13 and
      // index is 9.75, so the result is clean[9] plus 0.75 of the gap to clean[10].
      val index = personalNeedQuantile * (clean.lastIndex)
      val lower = index.toInt()
      // When index lands exactly on the last element, upper would step past the end, so it is held
      // at lastIndex.
      val upper = minOf(lower + 1, clean.lastIndex)
      val measured = clean[lower] + (clean[upper] - clean[lower]) * (index - lower)
      measured.coerceIn(floor, ceil)
    }
    return bedrock
  }

  // Percent of the need that was slept, capped at 100.
  fun performance(asleepSeconds: Double, needHours: Double): Double? {
    if (asleepSeconds <= 0.0) return null
    // A need at or below zero is treated as nearly zero, so any sleep hits the 100 cap.
    val percent = asleepSeconds / 3_600.0 / needHours.coerceAtLeast(1e-9) * 100.0
    // The result is rounded to two decimals. For example, 7 hours against an 8-hour need gives
    // 87.5.
    return (min(100.0, percent) * 100.0).roundToInt() / 100.0
  }

  // Piecewise-linear score of slept hours relative to need: 100 at or above the need, 80 at 87.5%,
  // 55 at 75%, 10 at 50%, falling to 0 at no sleep.
  fun durationScore(asleepSeconds: Double, needHours: Double): Double? {
    // Non-finite or non-positive inputs give no score.
    if (!asleepSeconds.isFinite() || asleepSeconds <= 0.0 || !needHours.isFinite() || needHours <= 0.0) return null
    val x = (asleepSeconds / 3_600.0 / needHours).coerceAtLeast(0.0)
    val value = when {
      x >= 1.0 -> 100.0
      // Example: 7 hours against an 8-hour need gives x = 0.875, which scores exactly 80.
      x >= 0.875 -> 80.0 + (x - 0.875) / 0.125 * 20.0
      x >= 0.75 -> 55.0 + (x - 0.75) / 0.125 * 25.0
      x >= 0.5 -> 10.0 + (x - 0.5) / 0.25 * 45.0
      else -> x / 0.5 * 10.0
    }.coerceIn(0.0, 100.0)
    return round2(value)
  }

  fun performanceFromDaily(daily: DailyMetric, needHours: Double): Double? =
    daily.totalSleepMin?.takeIf { it.isFinite() && it > 0.0 }?.let { performance(it * 60.0, needHours) }

  // The evidence weight is the sum of the weights of the components that were available.
  fun sleepScoreFromDaily(daily: DailyMetric, needHours: Double, timingVariationMin: Double? = null): SleepScore? {
    // Without a finite, positive sleep total no score is produced at all, even if other fields are
    // present.
    val asleepSeconds = daily.totalSleepMin?.takeIf { it.isFinite() && it > 0.0 }?.times(60.0) ?: return null
    val duration = durationScore(asleepSeconds, needHours) ?: return null
    // Efficiency may be stored as a fraction or as a percentage.
    val efficiency = daily.efficiency
      ?.takeIf { it.isFinite() }
      ?.let { continuityScore(if (it > 1.0) it / 100.0 else it) }
    val architecture = architectureFromDaily(daily, asleepSeconds)
    val regularity = timingVariationMin
      ?.takeIf { it.isFinite() && it >= 0.0 }
      ?.let { timingRegularityScore(it) }
    val overall = combineComponents(duration, efficiency, architecture, regularity, null)
    // Duration always contributes 0.40. With every component present the weights sum to 1.0, and
    // with duration alone the result is 0.40.
    val evidenceWeight = (if (efficiency != null) wEfficiency else 0.0) +
      wDuration + (if (architecture != null) wRestorative else 0.0) +
      (if (regularity != null) wConsistency else 0.0)
    return SleepScore(
      overall = overall,
      duration = duration,
      continuity = efficiency,
      architecture = architecture,
      regularity = regularity,
      evidenceWeight = evidenceWeight,
    )
  }

  // Deep and REM minutes must fit within the sleep time (2% tolerance). When light sleep is known,
  // the three stages must add up to the sleep time within 10% or 15 minutes.
  private fun architectureFromDaily(daily: DailyMetric, asleepSeconds: Double): Double? {
    val deep = daily.deepMin?.takeIf { it.isFinite() && it >= 0.0 }
    val rem = daily.remMin?.takeIf { it.isFinite() && it >= 0.0 }
    if (deep == null || rem == null) return null
    val observed = asleepSeconds / 60.0
    // The 2% margin absorbs rounding in the stage totals. Beyond it, the stages are not scored.
    if (deep + rem > observed * 1.02) return null
    val light = daily.lightMin?.takeIf { it.isFinite() && it >= 0.0 }
    if (light != null) {
      val present = deep + rem + light
      // The tolerance is 10% of sleep time with a 15-minute minimum. For example, 480 minutes of
      // sleep allows 48 minutes, and 120 minutes of sleep allows 15.
      val allowed = max(15.0, observed * 0.10)
      if (abs(present - observed) > allowed) return null
    }
    return architectureScore(deep * 60.0, rem * 60.0, asleepSeconds)
  }

  // Weighted harmonic mean of duration, continuity (fragmentation when continuity is missing) and
  // regularity, with architecture blended in at 5%.
  internal fun combineComponents(
    duration: Double,
    continuity: Double?,
    architecture: Double?,
    regularity: Double?,
    fragmentation: Double? = null,
  ): Double {
    val fragmentationScore = continuity?.takeIf { it.isFinite() } ?: fragmentation?.takeIf { it.isFinite() }
    val raw = mutableListOf(wDuration to duration)
    if (fragmentationScore != null) raw += wEfficiency to fragmentationScore
    if (regularity != null) raw += wConsistency to regularity
    val totalWeight = raw
      .filter { (weight, value) -> weight > 0.0 && value.isFinite() }
      .sumOf { (weight, _) -> weight }
    var overall = if (totalWeight > 0.0) {
      val harmonic = raw.filter { (weight, value) ->
        weight > 0.0 && value.isFinite()
      }.sumOf { (weight, value) -> weight / value.coerceIn(minimumDomainContribution, 100.0) }
      totalWeight / harmonic
    } else 0.0
    if (architecture != null && architecture.isFinite()) {
      // Architecture is blended after the harmonic mean and is never part of it, so it can move
      // the result by at most 5 points.
      overall = overall * 0.95 + architecture.coerceIn(0.0, 100.0) * 0.05
    }
    // Missing continuity or regularity keeps the score below 100.
    overall = overall.coerceIn(
      0.0,
      when {
        // This check comes first, so the cap is 95 whenever continuity is missing, even if
        // regularity is also missing.
        fragmentationScore == null -> 95.0
        regularity == null -> 98.0
        else -> 100.0
      },
    )
    return round2(overall)
  }

  // Missing regularity is not a neutral 50: its weight is withheld. Phase totals must be internally
  // bounded, but light sleep is not a required field.
  fun restFromParts(
    asleepSeconds: Double,
    efficiency: Double?,
    deepSeconds: Double?,
    remSeconds: Double?,
    sleepNeedHours: Double? = null,
    consistency: Double? = null,
  ): Double? {
    if (asleepSeconds <= 0.0) return null
    // A missing need falls back to 8 hours. The floor keeps the division defined.
    val duration = durationScore(asleepSeconds, (sleepNeedHours ?: defaultSleepNeedHours).coerceAtLeast(1e-9)) ?: return null
    // Efficiency here is passed straight to continuityScore, with no conversion from a percentage.
    val continuity = efficiency?.takeIf { it.isFinite() }?.let { continuityScore(it) }
    val architecture = if (
      deepSeconds != null && remSeconds != null &&
      deepSeconds.isFinite() && remSeconds.isFinite() &&
      deepSeconds >= 0.0 && remSeconds >= 0.0 &&
      deepSeconds + remSeconds <= asleepSeconds * 1.02
    ) architectureScore(deepSeconds, remSeconds, asleepSeconds) else null
    // Consistency is a 0..1 fraction scaled onto 0..100. Values that are not finite leave
    // regularity out, so its weight is withheld.
    val rhythm = consistency?.takeIf { it.isFinite() }?.let { (it * 100.0).coerceIn(0.0, 100.0) }
    val overall = combineComponents(duration, continuity, architecture, rhythm, null)
    return overall
  }

  // Harmonic mean of the deep-share and REM-share scores; either one at zero gives zero.
  fun architectureScore(deepSeconds: Double, remSeconds: Double, asleepSeconds: Double): Double {
    if (asleepSeconds <= 0.0) return 0.0
    val deepShare = (deepSeconds / asleepSeconds).coerceAtLeast(0.0)
    val remShare = (remSeconds / asleepSeconds).coerceAtLeast(0.0)
    val a = piecewiseScore(
      deepShare,
      listOf(0.0 to 0.0, 0.05 to 25.0, 0.10 to 70.0, 0.16 to 100.0, 1.00 to 100.0),
    )
    val b = piecewiseScore(
      remShare,
      listOf(0.0 to 0.0, 0.10 to 55.0, 0.18 to 90.0, 0.21 to 100.0, 0.30 to 100.0, 0.41 to 60.0, 0.55 to 35.0, 1.00 to 20.0),
    )
    // Harmonic mean of the two stage scores, so the weaker stage dominates. For example, a = 100
    // and b = 50 gives 66.67.
    if (a <= 0.0 || b <= 0.0) return 0.0
    return round2(2.0 / (1.0 / a + 1.0 / b))
  }

  // Scores a night from raw values; consistency is a 0..1 fraction.
  fun rest(
    asleepSeconds: Double,
    efficiency: Double,
    deepSeconds: Double,
    remSeconds: Double,
    sleepNeedHours: Double? = null,
    consistency: Double? = null,
  ): Double? {
    if (asleepSeconds <= 0.0) return null
    val duration = durationScore(asleepSeconds, (sleepNeedHours ?: defaultSleepNeedHours).coerceAtLeast(1e-9)) ?: return null
    // Unlike restFromParts, this path scores architecture even when deep plus REM exceeds the
    // sleep time.
    val continuity = continuityScore(efficiency)
    val architecture = architectureScore(deepSeconds, remSeconds, asleepSeconds)
    val rhythm = consistency?.takeIf { it.isFinite() }?.let { (it * 100.0).coerceIn(0.0, 100.0) }
    return combineComponents(duration, continuity, architecture, rhythm, null)
  }

  fun restFromDaily(daily: DailyMetric, needHours: Double? = null): Double? =
    sleepScoreFromDaily(daily, needHours ?: defaultSleepNeedHours)?.overall

  // Piecewise score of sleep efficiency given as a 0..1 fraction.
  fun continuityScore(efficiency: Double): Double {
    // Inputs outside 0..1 are clamped first, so efficiency must already be a fraction here.
    val e = efficiency.coerceIn(0.0, 1.0)
    return when {
      e <= continuityPoor -> 0.0
      // Example: an efficiency of 0.725 lies halfway between 0.65 and 0.80, so it scores 30.
      e < 0.80 -> (e - continuityPoor) / (0.80 - continuityPoor) * 60.0
      e < 0.90 -> 60.0 + (e - 0.80) / 0.10 * 25.0
      e < continuityExcellent -> 85.0 + (e - 0.90) / (continuityExcellent - 0.90) * 15.0
      else -> 100.0
    }
  }

  // Invalid input scores 0.
  fun fragmentationScore(awakeMinutes: Double, asleepMinutes: Double, absoluteWakeKnown: Boolean = true): Double {
    if (!awakeMinutes.isFinite() || !asleepMinutes.isFinite() || awakeMinutes < 0.0 || asleepMinutes <= 0.0) return 0.0
    val absolutePenalty = piecewiseScore(
      awakeMinutes,
      listOf(0.0 to 100.0, 5.0 to 100.0, 15.0 to 92.0, 30.0 to 75.0, 45.0 to 55.0, 60.0 to 35.0, 90.0 to 0.0),
    )
    val proportionalPenalty = piecewiseScore(
      awakeMinutes / (awakeMinutes + asleepMinutes).coerceAtLeast(1e-9),
      listOf(0.0 to 100.0, 0.01 to 100.0, 0.03 to 92.0, 0.06 to 75.0, 0.10 to 50.0, 0.15 to 20.0, 0.25 to 0.0),
    )
    // Without a known absolute wake time only the proportional score is used.
    val score = if (absoluteWakeKnown) minOf(absolutePenalty, proportionalPenalty) else proportionalPenalty
    return round2(score.coerceIn(0.0, 100.0))
  }

  // Linear interpolation between anchors, holding the end values outside their range.
  private fun piecewiseScore(value: Double, anchors: List<Pair<Double, Double>>): Double {
    // Anchors must be in ascending x order for the lookup to work.
    if (value <= anchors.first().first) return anchors.first().second
    for (i in 0 until anchors.size - 1) {
      val (x0, y0) = anchors[i]
      val (x1, y1) = anchors[i + 1]
      if (value <= x1) {
        // The small floor keeps the division finite if two anchors share the same x.
        val t = (value - x0) / (x1 - x0).coerceAtLeast(1e-9)
        return y0 + (y1 - y0) * t
      }
    }
    return anchors.last().second
  }

  // 100 up to 30 minutes of timing variation, 60 at 90 minutes, 0 from 180 minutes on.
  fun timingRegularityScore(variationMinutes: Double): Double {
    val v = variationMinutes.coerceAtLeast(0.0)
    val s = when {
      v <= 30.0 -> 100.0
      // Example: 60 minutes of variation scores 100 - 30/60 * 40 = 80.
      v < 90.0 -> 100.0 - (v - 30.0) / 60.0 * 40.0
      v < 180.0 -> 60.0 - (v - 90.0) / 90.0 * 60.0
      else -> 0.0
    }
    return s.coerceIn(0.0, 100.0)
  }

  private fun round2(value: Double): Double = (value * 100.0).roundToInt() / 100.0
}
