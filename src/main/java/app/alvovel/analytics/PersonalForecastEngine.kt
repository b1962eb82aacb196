/*
 * Forecasts the next morning's Recovery as a range, built from the same user's own history. It
 * keeps the valid, dated days before the current day that fall on or after the optional epoch
 * start. Each kept day is paired with the following calendar day to form a transition. When at
 * least seven transitions lie near today's Recovery and sleep, only those are used. The 15th, 50th
 * and 85th percentiles of the next-day values then give a center and a half-width of at least 8
 * points, clipped to 0..100, and invalid input or too little history yields null.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import java.time.LocalDate
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

/**
 * Calibrates interval forecasts from the same user's own prior day-to-day
 * Recovery transitions.
 */
object PersonalForecastEngine {
    private const val MODEL_ID = "personal-recovery-transition-v1"
    private const val MIN_TRANSITIONS = 7
    private const val RECOVERY_MATCH_POINTS = 20.0
    private const val SLEEP_MATCH_MINUTES = 90.0
    private const val MIN_HALF_WIDTH = 8.0

    /** Forecasts the next morning's Recovery as an interval from the current day's Recovery and sleep. */
    fun nextMorningRecovery(
        history: List<DailyMetric>,
        current: DailyMetric,
        epochStartDay: String?,
    ): PersonalForecastCandidate? {
        val currentRecovery = current.recovery?.takeIf { it.isFinite() && it in 0.0..100.0 }
            ?: return null
        val currentDay = runCatching { LocalDate.parse(current.day) }.getOrNull() ?: return null
        val epochFloor = epochStartDay?.let { day ->
            runCatching { LocalDate.parse(day) }.getOrNull()
        }
        // Day strings are compared as text, which follows date order only for ISO yyyy-MM-dd
        // values; days that fail to parse are dropped in the next step.
        val dated = history
            .filter { it.day < current.day && (epochFloor == null || it.day >= epochFloor.toString()) }
            .mapNotNull { day ->
                val date = runCatching { LocalDate.parse(day.day) }.getOrNull() ?: return@mapNotNull null
                val recovery = day.recovery?.takeIf { it.isFinite() && it in 0.0..100.0 }
                    ?: return@mapNotNull null
                Triple(date, recovery, day.totalSleepMin)
            }
            .filter { !it.first.isAfter(currentDay) }
            .sortedBy { it.first }
        // Eight dated days are the fewest that can produce seven consecutive-day transitions.
        if (dated.size < 8) return null

        // If two entries share a date, associateBy keeps the later one as the target.
        val byDate = dated.associateBy { it.first }
        // A transition exists only where the very next calendar day is present, so gaps reduce the
        // count below dated.size.
        val transitions = dated.mapNotNull { (date, recovery, sleep) ->
            val target = byDate[date.plusDays(1)] ?: return@mapNotNull null
            Transition(
                priorRecovery = recovery,
                priorSleepMin = sleep,
                nextRecovery = target.second,
            )
        }
        val compatible = transitions.filter { transition ->
            abs(transition.priorRecovery - currentRecovery) <= RECOVERY_MATCH_POINTS &&
                sleepComparable(transition.priorSleepMin, current.totalSleepMin)
        }
        // When fewer than seven transitions are near today's values, all transitions are used, but
        // the seven-value minimum still applies.
        val values = (if (compatible.size >= MIN_TRANSITIONS) compatible else transitions)
            .map { it.nextRecovery }
            .sorted()
        if (values.size < MIN_TRANSITIONS) return null

        val lower = quantile(values, 0.15)
        val upper = quantile(values, 0.85)
        val center = quantile(values, 0.50)
        // For example, with lower 60 and upper 70 the half-width of 5 is raised to 8, so a center
        // of 65 gives 57..73.
        val halfWidth = max((upper - lower) / 2.0, MIN_HALF_WIDTH)
        return PersonalForecastCandidate(
            metricKey = "recovery",
            expectedRange = (center - halfWidth).coerceIn(0.0, 100.0)..
                (center + halfWidth).coerceIn(0.0, 100.0),
            comparableTransitions = values.size,
            modelId = MODEL_ID,
            rationale = "Validation-only interval from ${values.size} prior same-epoch day-to-day Recovery transitions. " +
                "It is not used to score or coach.",
        )
    }

    private data class Transition(
        val priorRecovery: Double,
        val priorSleepMin: Double?,
        val nextRecovery: Double,
    )

    private fun sleepComparable(prior: Double?, current: Double?): Boolean {
        /**
         * Missing or non-finite sleep on either side never rules a transition out.
         */
        if (prior == null || current == null || !prior.isFinite() || !current.isFinite()) return true
        return abs(prior - current) <= SLEEP_MATCH_MINUTES
    }

    private fun quantile(sorted: List<Double>, q: Double): Double {
        // With seven values lastIndex is 6, so q 0.15 gives position 0.9, which lies 90% of the
        // way from sorted[0] to sorted[1].
        val position = (sorted.lastIndex * q).coerceIn(0.0, sorted.lastIndex.toDouble())
        val lower = floor(position).toInt()
        val upper = ceil(position).toInt()
        if (lower == upper) return sorted[lower]
        val weight = position - lower
        return sorted[lower] + (sorted[upper] - sorted[lower]) * weight
    }
}
