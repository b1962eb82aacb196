package app.alvovel.analytics

import java.time.LocalDate
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Walk-forward validation of the capacity score against reported energy and reaction time.
 *
 * Each day is predicted only from earlier days, so the harness reports a state even while data
 * is still being collected.
 */
object ProspectiveValidationEngine {
    enum class State { FORMING, NOT_BETTER_THAN_BASELINE, PROMISING, ESTABLISHED }

    data class Observation(
        val day: String,
        val sourceId: String,
        val sourceEpochDay: String? = null,
        val capacity: Double?,
        val reportedEnergy: Double?,
        val reactionMedianMs: Double? = null,
    )

    data class Summary(
        val state: State,
        val sourceId: String?,
        val sourceEpochDay: String?,
        val energyDays: Int,
        val requiredEnergyDays: Int,
        val prospectiveEnergyDays: Int,
        val requiredProspectiveEnergyDays: Int,
        val capacityEnergyMae: Double?,
        val personalMeanMae: Double?,
        val improvementPct: Double?,
        val energyCorrelation: Double?,
        val reactionDays: Int,
        val reactionAlignment: Double?,
        val mayTuneScores: Boolean = false,
    )

    const val MIN_ENERGY_DAYS = 14
    const val MIN_PROSPECTIVE_ENERGY_DAYS = 7
    const val ESTABLISHED_ENERGY_DAYS = 42
    const val MIN_TRAINING_DAYS = 7
    const val MIN_REACTION_DAYS = 10

    fun evaluate(observations: List<Observation>, asOfDay: String? = null): Summary {
        // An asOfDay that fails to parse gives a null cutoff, so every observation is kept instead
        // of none.
        val maxDay = asOfDay?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        // Observations whose day fails to parse are dropped, and days after the cutoff are
        // excluded, while the cutoff day itself is kept.
        val rows = observations.mapNotNull { o -> runCatching { LocalDate.parse(o.day) }.getOrNull()?.let { it to o } }
            .filter { (day, _) -> maxDay == null || !day.isAfter(maxDay) }
        // Only observations from the newest source epoch (source id plus epoch day) are evaluated.
        val latestEpoch = newestEpoch(rows)
        // Because each day keeps a single row, the pair lists below hold at most one entry per
        // calendar day, in ascending date order.
        val current = if (latestEpoch == null) emptyList() else rows
            .filter { getEpochKey(it.second) == latestEpoch }
            .groupBy { it.first }
            .values.map { same ->
                // Per day keep the most complete observation; ties are broken deterministically by the stable key.
                same.maxWith(compareBy<Pair<LocalDate, Observation>> { getCompleteness(it.second) }.thenBy { getStableKey(it.second) })
            }
            .sortedBy { it.first }
            .map { it.second }
        // A day counts towards energy only if both capacity and reported energy are finite and
        // within 0..100.
        val energy = current.mapNotNull { o ->
            val cap = validScore(o.capacity); val en = validScore(o.reportedEnergy)
            if (cap != null && en != null) cap to en else null
        }
        // Positive alignment means that higher daily reaction speed co-occurs with higher capacity.
        val reactionAlignment = current.mapNotNull { o ->
            val cap = validScore(o.capacity)
            // Reaction medians outside 100..1500 ms or non-finite are ignored for that day, while
            // its capacity can still count towards energy.
            val rt = o.reactionMedianMs?.takeIf { it.isFinite() && it in 100.0..1500.0 }
            // The median is negated so that a faster reaction, for example 300 ms rather than 500
            // ms, gives the larger value (-300 > -500).
            if (cap != null && rt != null) cap to -rt else null
        }
        // With at least 14 energy days the walk-forward always has more than 7 pairs, so it
        // returns a result; 14 days give exactly 7 predictions, which meets the prospective
        // minimum.
        val cv = if (energy.size >= MIN_ENERGY_DAYS) walkForwardLinear(energy) else null
        val corr = if (energy.size >= MIN_ENERGY_DAYS) correlation(energy) else null
        // For example, a baseline MAE of 10 and a model MAE of 8 give (10 - 8) / 10 * 100 = 20%. A
        // near-zero baseline yields 0, which falls below the 5% threshold.
        val improvement = cv?.let { if (it.baselineMae <= 1e-9) 0.0 else ((it.baselineMae - it.modelMae) / it.baselineMae) * 100.0 }
        val state = when {
            cv == null || cv.predictions < MIN_TRAINING_DAYS -> State.FORMING
            // A missing correlation counts as 0, so it always fails the 0.20 threshold.
            improvement == null || improvement < 5.0 || (corr ?: 0.0) < 0.20 -> State.NOT_BETTER_THAN_BASELINE
            // ESTABLISHED needs all three of the following: at least 42 energy days, at least 10%
            // improvement, and a correlation of at least 0.35. Failing any one of them leaves the
            // state at PROMISING.
            energy.size >= ESTABLISHED_ENERGY_DAYS && improvement >= 10.0 && (corr ?: 0.0) >= 0.35 -> State.ESTABLISHED
            else -> State.PROMISING
        }
        // Picks the row with the highest day string to report its source id and epoch day; it is
        // null when no rows survive filtering.
        val latest = current.maxByOrNull { it.day }
        return Summary(
            state = state,
            sourceId = latest?.sourceId,
            sourceEpochDay = latest?.sourceEpochDay,
            energyDays = energy.size,
            requiredEnergyDays = MIN_ENERGY_DAYS,
            prospectiveEnergyDays = cv?.predictions ?: 0,
            requiredProspectiveEnergyDays = MIN_PROSPECTIVE_ENERGY_DAYS,
            capacityEnergyMae = cv?.modelMae,
            personalMeanMae = cv?.baselineMae,
            improvementPct = improvement,
            energyCorrelation = corr,
            reactionDays = reactionAlignment.size,
            reactionAlignment = if (reactionAlignment.size >= MIN_REACTION_DAYS) correlation(reactionAlignment) else null,
        )
    }

    private data class CrossValidation(val modelMae: Double, val baselineMae: Double, val predictions: Int)

    // Expanding-window walk-forward. Day i is predicted with days < i only and then added to memory.
    private fun walkForwardLinear(errorPairs: List<Pair<Double, Double>>): CrossValidation? {
        /**
         * At least 8 pairs are required, so the loop runs at least once and the divisions by count
         * cannot be by zero.
         */
        if (errorPairs.size <= MIN_TRAINING_DAYS) return null
        var model = 0.0
        var baseline = 0.0
        var count = 0
        for (i in MIN_TRAINING_DAYS until errorPairs.size) {
            // The history is rebuilt from the first i pairs on each step, which makes the loop
            // quadratic in the number of days.
            val history = errorPairs.take(i)
            val xMean = history.map { it.first }.average()
            val yMean = history.map { it.second }.average()
            val varX = history.sumOf { val d = it.first - xMean; d * d }
            val cov = history.sumOf { (it.first - xMean) * (it.second - yMean) }
            // If capacity was flat across the history, the slope is 0 and the prediction equals
            // the personal mean, which ties the baseline.
            val slope = if (varX > 1e-9) cov / varX else 0.0
            val intercept = yMean - slope * xMean
            val actual = errorPairs[i]
            // The prediction is clamped to the 0..100 score range before its error is measured.
            val predicted = (intercept + slope * actual.first).coerceIn(0.0, 100.0)
            model += abs(predicted - actual.second)
            // The baseline predicts each day with the mean of earlier reported energy.
            baseline += abs(yMean - actual.second)
            count++
        }
        return CrossValidation(model / count, baseline / count, count)
    }

    private fun correlation(values: List<Pair<Double, Double>>): Double? {
        // Fewer than 3 pairs, or zero variance on either side, yields null rather than a
        // correlation.
        if (values.size < 3) return null
        val xm = values.map { it.first }.average()
        val ym = values.map { it.second }.average()
        val cov = values.sumOf { (it.first - xm) * (it.second - ym) }
        val vx = values.sumOf { val d = it.first - xm; d * d }
        val vy = values.sumOf { val d = it.second - ym; d * d }
        val denom = sqrt(vx * vy)
        // Clamping keeps floating-point rounding from pushing the result outside -1..1.
        return if (denom <= 1e-9) null else (cov / denom).coerceIn(-1.0, 1.0)
    }

    /**
     * Chooses the epoch of the latest-dated row, so a source with a newer day wins even when it
     * has fewer days overall; an empty list gives null.
     */
    private fun newestEpoch(observations: List<Pair<LocalDate, Observation>>): String? = observations
        .maxWithOrNull(compareBy<Pair<LocalDate, Observation>> { it.first }
            .thenBy { getCompleteness(it.second) }
            .thenBy { getStableKey(it.second) })
        ?.second?.let(::getEpochKey)

    private fun getEpochKey(observation: Observation): String =
        "${observation.sourceId}|${observation.sourceEpochDay ?: ""}"

    /**
     * Returns 0..3, counting only fields that are non-null and finite.
     */
    private fun getCompleteness(observation: Observation): Int =
        listOf(observation.capacity, observation.reportedEnergy, observation.reactionMedianMs)
            .count { it != null && it.isFinite() }

    /**
     * Comparing these joined strings lexicographically makes the choice between equally complete
     * rows independent of input order.
     */
    private fun getStableKey(observation: Observation): String = listOf(
        observation.sourceId,
        observation.sourceEpochDay ?: "",
        observation.capacity?.toString() ?: "null",
        observation.reportedEnergy?.toString() ?: "null",
        observation.reactionMedianMs?.toString() ?: "null",
    ).joinToString("|")

    /**
     * Out-of-range or NaN scores become null, so they exclude the day rather than being clamped.
     */
    private fun validScore(value: Double?): Double? = value?.takeIf { it.isFinite() && it in 0.0..100.0 }
}
