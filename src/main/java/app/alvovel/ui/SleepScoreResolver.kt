package app.alvovel.ui

import app.alvovel.analytics.RestScorer
import app.alvovel.data.DailyMetric

/**
 * Sleep score for an explicit body-sleep local day.
 *
 * The resolver uses a personal sleep need derived from earlier nights and
 * pre-sleep strain, not a fixed population hour. Any positive, finite duration
 * is scoreable. Nights without recorded sleep return null.
 */
fun bodySleepPerformanceScore(
    day: DailyMetric?,
    recentDays: List<DailyMetric>,
    ageYears: Double? = null,
): Double? = day
    ?.takeIf { it.totalSleepMin?.let { minutes -> minutes.isFinite() && minutes > 0.0 } == true }
    ?.let { currentDay ->
        val priorNights = recentDays.sortedBy { it.day }.filter { it.day < currentDay.day }
        // Only earlier nights with a positive, finite duration feed the need estimate, converted
        // from minutes to hours; the scored day is excluded, so an empty history is possible.
        val recentSleepHours = priorNights.mapNotNull { prior ->
            prior.totalSleepMin?.takeIf { it.isFinite() && it > 0.0 }?.div(60.0)
        }
        // Latest earlier strain, else the mean of the last week's strains, else the day's own.
        val previousStrain = priorNights.lastOrNull { it.strain != null }?.strain
            ?: priorNights.takeLast(7).mapNotNull { it.strain }.takeIf { it.isNotEmpty() }?.average()
            ?: currentDay.strain
        // The need is personal: it is computed from those earlier hours, the chosen strain and
        // optional age, so the same duration can score differently for different users.
        val neededHours = RestScorer.personalNeedHours(
            recentAsleepHours = recentSleepHours,
            dayStrain = previousStrain,
            ageYears = ageYears,
        )
        // Null when the daily scorer yields no result; otherwise only its overall component is
        // returned.
        RestScorer.sleepScoreFromDaily(currentDay, neededHours)?.overall
    }

/** Resolves one score per rendered body-sleep row, with an exact explicit-score override. */
fun bodySleepPerformanceOrExplicit(
    day: DailyMetric?,
    recentDays: List<DailyMetric>,
    explicitScore: Double?,
    ageYears: Double? = null,
): Double? = day
    ?.takeIf { it.totalSleepMin?.let { minutes -> minutes.isFinite() && minutes > 0.0 } == true }
    ?.let { currentDay ->
        explicitScore?.takeIf { it.isFinite() }?.coerceIn(0.0, 100.0)
            ?: bodySleepPerformanceScore(currentDay, recentDays, ageYears)
    }

/** Chart overlays are exact-key lookups, not nearest-sleep matches. */
fun exactSleepPerformanceScore(
    scoresByDay: Map<String, Double>,
    day: String?,
): Double? = day
    ?.let { scoresByDay[it] }
    ?.takeIf { it.isFinite() && it in 0.0..100.0 }
