/*
 * Builds one DailyBodyBundle per distinct day from the daily metrics, keyed by day. For each day,
 * the history is every metric up to and including that day. A sleep score is derived from the body
 * data, and an explicit score may replace it. ReadinessEngine, PrescriptionEngine and
 * BodyMetricContracts then fill in the rest of the bundle, which is SETTLED only when recovery,
 * effort and sleep scores are all present.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric

internal object DailyBodyBundleBuilder {
    fun build(
        days: List<DailyMetric>,
        explicitSleepScores: Map<String, ExplicitSleepScore>,
        ageYears: Double? = null,
    ): Map<String, DailyBodyBundle> {
        // distinctBy keeps the first metric seen for each day, so later duplicates are dropped.
        // Days are sorted and compared as strings.
        val canonicalDays = days
            .distinctBy { it.day }
            .sortedBy { it.day }
        return canonicalDays.associate { metric ->
            val history = canonicalDays.filter { it.day <= metric.day }
            val derivedFromBody = canonicalSleepFromBody(metric, history, ageYears)
            val explicit = explicitSleepScores[metric.day]
            // An explicit score is used only for model version 4 and when the body itself yields a score.
            val explicitValue = explicit?.value
                ?.takeIf { it.isFinite() && it in 0.0..100.0 }
                ?.takeIf { explicit?.modelVersion == 4 && derivedFromBody != null }
            // The explicit value wins when it passed both checks. Otherwise the body-derived score
            // is used, which may be null.
            val sleep = explicitValue ?: derivedFromBody
            // The source follows whichever score was chosen: the explicit score's sourceId, or the
            // day's deviceId for a body-derived score.
            val sleepSource = when {
                explicitValue != null -> explicit?.sourceId
                derivedFromBody != null -> metric.deviceId
                else -> null
            }
            val readiness = ReadinessEngine.evaluate(history, metric.day)
            val prescription = PrescriptionEngine.prescribe(history, metric.day)
            val scores = BodyMetricContracts.snapshot(
                day = metric,
                canonicalSleepScore = sleep,
                capacityState = null,
            )
            metric.day to DailyBodyBundle(
                day = metric.day,
                metric = metric,
                sleepScore = sleep,
                sleepSourceId = sleepSource,
                scores = scores,
                readiness = readiness,
                prescription = prescription,
                state = if (scores.recovery != null && scores.effort != null && scores.sleep != null) {
                    DailyBundleState.SETTLED
                } else {
                    DailyBundleState.PARTIAL
                },
            )
        }
    }

    internal fun canonicalSleepFromBody(
        day: DailyMetric,
        recentDays: List<DailyMetric>,
        ageYears: Double?,
    ): Double? {
        // Without usable sleep for the day there is nothing to score.
        day.totalSleepMin
            ?.takeIf { it.isFinite() && it > 0.0 }
            ?: return null
        // Uses only earlier days with finite, positive sleep, converted to hours; for example, 450
        // minutes becomes 7.5.
        val history = recentDays
            .filter { it.day < day.day }
            .sortedBy { it.day }
            .mapNotNull { it.totalSleepMin?.takeIf { min -> min.isFinite() && min > 0.0 }?.let { min -> min / 60.0 } }
        val need = RestScorer.personalNeedHours(
            recentAsleepHours = history,
            dayStrain = day.strain,
            ageYears = ageYears,
        )
        // A null result from the scorer leaves the day without a body-derived sleep score.
        return RestScorer.sleepScoreFromDaily(day, need)?.overall
    }
}
