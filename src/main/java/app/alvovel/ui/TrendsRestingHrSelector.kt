/*
 * Maps a daily metric to restingHr as a Double; null stays null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object TrendsRestingHrSelector : (DailyMetric) -> Double? {
    override fun invoke(metric: DailyMetric) = metric.restingHr?.toDouble()
}
