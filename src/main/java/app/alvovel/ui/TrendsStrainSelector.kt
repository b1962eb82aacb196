/*
 * Maps a daily metric to its strain value, which may be null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object TrendsStrainSelector : (DailyMetric) -> Double? {
    override fun invoke(metric: DailyMetric) = metric.strain
}
