/*
 * Forecasts next-day Recovery from the nearest matches among this person's own day-to-next-day
 * transitions. forecast narrows the rows to one device, the active epoch and days up to the
 * forecast day, then pairs consecutive calendar days into transitions. A walk-forward backtest
 * over those transitions must beat using today's Recovery unchanged before predict averages the
 * closest past transitions and widens their range by the backtest's error margin. Every early exit
 * returns a Forming result carrying the usable transition count. The object holds only constants,
 * so each call depends on its arguments alone.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import java.time.LocalDate
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Personal analog forecast for the next day's Recovery.
 *
 * Every step below is calculated from this person's own history:
 * adjacent settled days define valid transitions, similarity weights past days
 * by current Recovery, today's evaluated Exertion and recent Exertion load, and
 * a rolling backtest must beat a persistence control before any range is shown.
 */
object BodyForecastEngine {
    /**
     * Also reported as requiredTransitions in every Forming result and rechecked inside backtest.
     */
    const val minTransitions = 21

    private const val modelId = "personal-recovery-analog-v2"
    /**
     * Only the most recent 120 transitions are used, which bounds the backtest's repeated neighbor
     * searches.
     */
    private const val maxTransitions = 120
    /**
     * The first 12 transitions only train the backtest, so 21 transitions yield at most 9 scored
     * cases.
     */
    private const val minBacktestTraining = 12
    private const val minBacktestCases = 8
    private const val maxAcceptableMae = 18.0
    private const val minObservedCoverage = 55
    private const val directionThreshold = 5.0

    /**
     * Feature values come from featureAt and are each in 0..100; trailingEffort averages valid
     * strain over the day and up to two earlier rows.
     */
    private data class Feature(
        val recovery: Double,
        val effort: Double,
        val trailingEffort: Double,
    )

    /**
     * Pairs the features of one day with the Recovery measured on the following calendar day.
     */
    private data class Transition(
        val feature: Feature,
        val nextRecovery: Double,
    )

    /**
     * Weight is 1 / (0.20 + distance), so an exact match weighs 5 and a distance of 0.8 weighs 1.
     */
    private data class Neighbor(
        val transition: Transition,
        val distance: Double,
        val weight: Double,
    )

    private data class Prediction(
        val center: Double,
        val low: Double,
        val high: Double,
        val neighbors: List<Neighbor>,
    )

    private data class Backtest(
        val modelMae: Double,
        val persistenceMae: Double,
        val cases: Int,
        val intervalCoveragePct: Int,
        val calibrationMargin: Double,
    )

    fun forecast(
        days: List<DailyMetric>,
        today: String? = null,
        sourceId: String? = null,
        epochStartDay: String? = null,
    ): BodyForecast {
        /**
         * Day strings are compared as text below, which matches date order for the ISO form that
         * LocalDate.parse accepts.
         */
        val currentDay = today ?: days.maxOfOrNull { it.day }
            ?: return forming("No settled body-model row exists for this day.", 0)
        val currentDate = runCatching { LocalDate.parse(currentDay) }.getOrNull()
            ?: return forming("The forecast day is invalid.", 0)
        val epochDate = epochStartDay?.let {
            // The return inside let exits forecast itself, not just the lambda.
            runCatching { LocalDate.parse(it) }.getOrNull()
                ?: return forming("The active calibration epoch is invalid.", 0)
        }
        /**
         * Rows are limited to the device of the last row for the forecast day; with no such
         * device, rows from all devices are kept.
         */
        val deviceId = days.lastOrNull { it.day == currentDay }?.deviceId

        /**
         * distinctBy runs before sorting, so the first row for a day in input order wins.
         * Unparseable days are dropped here only when an epoch is set.
         */
        val orderedDays = days.asSequence()
            .filter { it.day <= currentDay }
            .filter { day ->
                epochDate == null ||
                    runCatching { LocalDate.parse(day.day) }
                        .getOrNull()
                        ?.let { !it.isBefore(epochDate) } == true
            }
            .filter { deviceId == null || it.deviceId == deviceId }
            .distinctBy { it.day }
            .sortedBy { it.day }
            .toList()
        val currentIndex = orderedDays.indexOfFirst { it.day == currentDate.toString() }
        if (currentIndex < 0 || currentIndex >= orderedDays.size) {
            return forming("No settled body-model row exists for this day.", 0)
        }
        val current = featureAt(orderedDays, currentIndex)
            ?: return forming(
                "Recovery and evaluated Exertion are both required before Alvovel can form an outlook.",
                0,
            )

        /**
         * The forecast day is the last ordered row and has no following row, so it never enters
         * the transitions it is compared against.
         */
        val transitions = buildTransitions(orderedDays).takeLast(maxTransitions)
        if (transitions.size < minTransitions) {
            return forming(
                "Alvovel needs more adjacent personal days before it will forecast.",
                transitions.size,
            )
        }

        /**
         * The model must also beat persistence by at least 5%: with a persistence MAE of 10, model
         * MAE must be below 9.5.
         */
        val evaluation = backtest(transitions)
        if (evaluation == null ||
            evaluation.cases < minBacktestCases ||
            evaluation.modelMae > maxAcceptableMae ||
            evaluation.modelMae >= evaluation.persistenceMae * 0.95 ||
            evaluation.intervalCoveragePct < minObservedCoverage
        ) {
            return forming(
                "Your history does not yet predict tomorrow more reliably than using today's Recovery.",
                transitions.size,
            )
        }
        val prediction = predict(current, transitions)
            ?: return forming("No comparable personal days were found.", transitions.size)
        /**
         * The margin can only widen the range, never narrow it.
         */
        val calibrated = withCalibrationMargin(prediction, evaluation.calibrationMargin)
        /**
         * With current Recovery 60, a range of 66..80 is HIGHER; a range of 50..72 with center 63
         * overlaps both bounds and is STEADY because 3 < 5.
         */
        val direction = when {
            calibrated.low > current.recovery + directionThreshold -> BodyForecast.Direction.HIGHER
            calibrated.high < current.recovery - directionThreshold -> BodyForecast.Direction.LOWER
            calibrated.low <= current.recovery + directionThreshold &&
                calibrated.high >= current.recovery - directionThreshold ->
                if (abs(calibrated.center - current.recovery) < directionThreshold) {
                    BodyForecast.Direction.STEADY
                } else {
                    BodyForecast.Direction.UNCERTAIN
                }
            else -> BodyForecast.Direction.UNCERTAIN
        }
        /**
         * Moderate needs at least 35 transitions, 12 backtest cases, MAE of 12 or less and 70%
         * coverage; anything else is Limited.
         */
        val confidence = if (
            transitions.size >= 35 &&
            evaluation.cases >= minBacktestTraining &&
            evaluation.modelMae <= 12.0 &&
            evaluation.modelMae < evaluation.persistenceMae &&
            evaluation.intervalCoveragePct >= 70
        ) {
            BodyForecast.Confidence.MODERATE
        } else {
            BodyForecast.Confidence.LIMITED
        }
        return BodyForecast.Available(
            direction = direction,
            center = calibrated.center.roundToInt().coerceIn(0, 100),
            low = calibrated.low.roundToInt().coerceIn(0, 100),
            high = calibrated.high.roundToInt().coerceIn(0, 100),
            confidence = confidence,
            comparableDays = calibrated.neighbors.size,
            totalTransitions = transitions.size,
            backtestMae = evaluation.modelMae,
            persistenceMae = evaluation.persistenceMae,
            backtestCases = evaluation.cases,
            intervalCoveragePct = evaluation.intervalCoveragePct,
            calibrationMargin = evaluation.calibrationMargin,
            sourceId = sourceId,
            epochStartDay = epochStartDay,
            modelId = modelId,
            drivers = drivers(current, transitions),
            assumption = "Assumes tonight's sleep, illness exposure and unmeasured stress resemble the range in your history.",
        )
    }

    /**
     * A gap of one or more calendar days between neighboring rows breaks the chain, so no
     * transition spans missing days.
     */
    private fun buildTransitions(days: List<DailyMetric>): List<Transition> {
        val transitions = mutableListOf<Transition>()
        for (index in 0 until days.lastIndex) {
            val current = runCatching { LocalDate.parse(days[index].day) }.getOrNull() ?: continue
            val next = runCatching { LocalDate.parse(days[index + 1].day) }.getOrNull() ?: continue
            if (next != current.plusDays(1)) continue

            val feature = featureAt(days, index) ?: continue
            // The next day's Recovery must itself be finite and within 0..100, or the pair is
            // skipped.
            val outcome = days[index + 1].recovery?.takeIf { it.isFinite() && it in 0.0..100.0 }
                ?: continue
            transitions += Transition(feature, outcome)
        }
        return transitions
    }

    /**
     * Returns null when the day's Recovery or strain is missing or outside 0..100.
     */
    private fun featureAt(days: List<DailyMetric>, index: Int): Feature? {
        val day = days.getOrNull(index) ?: return null
        val recovery = day.recovery?.takeIf { it.isFinite() && it in 0.0..100.0 } ?: return null
        val effort = day.strain?.takeIf { it.isFinite() && it in 0.0..100.0 } ?: return null
        // The window counts list rows, not calendar days; strains 40, missing, 70 give a trailing
        // load of 55.
        val trailing = days.subList(max(0, index - 2), index + 1)
            .mapNotNull { it.strain?.takeIf { value -> value.isFinite() && value in 0.0..100.0 } }
        if (trailing.isEmpty()) return null
        return Feature(recovery, effort, trailing.average())
    }

    private fun predict(target: Feature, candidates: List<Transition>): Prediction? {
        if (candidates.isEmpty()) return null
        // k is about twice the square root of the candidate count: 21 candidates give 9, 120 give
        // 12, 12 give 7.
        val kCount = (sqrt(candidates.size.toDouble()) * 2.0).roundToInt()
            .coerceIn(6, 12)
            .coerceAtMost(candidates.size)
        val neighbors = candidates
            .map { transition ->
                val distance = distance(target, transition.feature)
                Neighbor(transition, distance, weight = 1.0 / (0.20 + distance))
            }
            .sortedBy { it.distance }
            .take(kCount)
        // Center is the weight-averaged next-day Recovery of the chosen neighbors.
        val center = neighbors.sumOf { it.transition.nextRecovery * it.weight } /
            neighbors.sumOf { it.weight }
        var low = weightedQuantile(neighbors, 0.20)
        var high = weightedQuantile(neighbors, 0.80)
        // A twelve-point floor keeps the public range from becoming falsely precise.
        if (high - low < 12.0) {
            // The narrow range is replaced by center ±6, clipped to 0..100.
            low = (center - 6.0).coerceAtLeast(0.0)
            high = (center + 6.0).coerceAtMost(100.0)
        }
        return Prediction(center, low, high, neighbors)
    }

    /**
     * Each case is predicted only from transitions that precede it, so no future outcome leaks
     * into its own forecast.
     */
    private fun backtest(transitions: List<Transition>): Backtest? {
        if (transitions.size < minTransitions) return null
        var modelError = 0.0
        var persistenceError = 0.0
        var cases = 0
        var covered = 0
        val absoluteModelErrors = mutableListOf<Double>()
        transitions.forEachIndexed { index, transition ->
            if (index < minBacktestTraining) return@forEachIndexed
            val training = transitions.take(index)
            val prediction = predict(transition.feature, training) ?: return@forEachIndexed
            val error = abs(prediction.center - transition.nextRecovery)
            modelError += error
            persistenceError += abs(transition.feature.recovery - transition.nextRecovery)
            absoluteModelErrors += error
            // Coverage counts outcomes inside the uncalibrated quantile range.
            if (transition.nextRecovery in prediction.low..prediction.high) covered += 1
            cases += 1
        }
        if (cases == 0) return null
        // The calibration margin is the 80th percentile absolute error, never below 6 points.
        val absoluteErrorQuantile = absoluteModelErrors.sorted().quantile(0.80)
        return Backtest(
            modelMae = modelError / cases,
            persistenceMae = persistenceError / cases,
            cases = cases,
            intervalCoveragePct = ((covered * 100.0) / cases).roundToInt(),
            calibrationMargin = absoluteErrorQuantile.coerceAtLeast(6.0),
        )
    }

    /**
     * With center 60, range 55..70 and margin 9, the result is 51..70.
     */
    private fun withCalibrationMargin(prediction: Prediction, margin: Double) = prediction.copy(
        low = min(prediction.low, prediction.center - margin).coerceAtLeast(0.0),
        high = max(prediction.high, prediction.center + margin).coerceAtMost(100.0),
    )

    /**
     * 20 Recovery points, 25 Exertion points or 20 trailing points each add 1.0 to the distance.
     */
    private fun distance(a: Feature, b: Feature): Double =
        abs(a.recovery - b.recovery) / 20.0 +
            abs(a.effort - b.effort) / 25.0 +
            abs(a.trailingEffort - b.trailingEffort) / 20.0

    /**
     * Returns the first outcome whose running weight reaches the target: outcomes 50, 60, 70
     * weighted 1, 1, 2 give 50 at 0.20 and 70 at 0.80.
     */
    private fun weightedQuantile(neighbors: List<Neighbor>, quantile: Double): Double {
        val sorted = neighbors.sortedBy { it.transition.nextRecovery }
        val target = sorted.sumOf { it.weight } * quantile
        var cumulative = 0.0
        sorted.forEach { neighbor ->
            cumulative += neighbor.weight
            if (cumulative >= target) return neighbor.transition.nextRecovery
        }
        // Reached only if rounding leaves the running total just below the target.
        return sorted.last().transition.nextRecovery
    }

    /**
     * Expects a sorted list and interpolates between neighboring ranks; six values at 0.80 land
     * exactly on index 4.
     */
    private fun List<Double>.quantile(probability: Double): Double {
        if (isEmpty()) return 0.0
        val position = (probability * lastIndex).coerceIn(0.0, lastIndex.toDouble())
        val lower = floor(position).toInt()
        val upper = ceil(position).toInt()
        return if (lower == upper) {
            this[lower]
        } else {
            val fraction = position - lower
            this[lower] + (this[upper] - this[lower]) * fraction
        }
    }

    /**
     * Compares today against medians over all transitions, yielding at most one Exertion message
     * and one load message.
     */
    private fun drivers(target: Feature, transitions: List<Transition>): List<String> {
        val recentEffortMedian = transitions.map { it.feature.effort }.median()
        val loadMedian = transitions.map { it.feature.trailingEffort }.median()
        val factors = mutableListOf<String>()
        when {
            target.effort >= recentEffortMedian + 10.0 ->
                factors += "Today's Exertion is above your personal comparison set."
            target.effort <= recentEffortMedian - 10.0 ->
                factors += "Today's Exertion is below your personal comparison set."
        }
        when {
            target.trailingEffort >= loadMedian + 8.0 ->
                factors += "Your three-day Exertion is elevated versus your own history."
            target.trailingEffort <= loadMedian - 8.0 ->
                factors += "Your recent Exertion block is lighter than your own history."
        }
        // The neutral message appears only when neither comparison crosses its threshold.
        if (factors.isEmpty()) {
            factors += "Current Recovery and Exertion are close to your usual personal pattern."
        }
        return factors.take(2)
    }

    /**
     * Returns 0.0 for an empty list; an even count averages the two middle values.
     */
    private fun List<Double>.median(): Double {
        val sorted = sorted()
        if (sorted.isEmpty()) return 0.0
        val middle = sorted.size / 2
        return if (sorted.size % 2 == 0) {
            (sorted[middle - 1] + sorted[middle]) / 2.0
        } else {
            sorted[middle]
        }
    }

    /**
     * usableTransitions is 0 for failures found before transitions are built.
     */
    private fun forming(reason: String, transitions: Int) = BodyForecast.Forming(
        reason = reason,
        usableTransitions = transitions,
        requiredTransitions = minTransitions,
    )
}
