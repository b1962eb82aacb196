/*
 * Maps a daily metric to its recovery value, which may be null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object TrendsRecoverySelector : (DailyMetric) -> Double? {
    override fun invoke(metric: DailyMetric) = metric.recovery
}
