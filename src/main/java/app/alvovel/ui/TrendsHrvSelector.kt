/*
 * Maps a daily metric to its avgHrv value; null stays null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object TrendsHrvSelector : (DailyMetric) -> Double? {
    override fun invoke(metric: DailyMetric) = metric.avgHrv
}
