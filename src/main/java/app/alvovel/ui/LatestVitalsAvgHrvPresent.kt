/*
 * Tests whether a metric's avgHrv is set; false means it is null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object LatestVitalsAvgHrvPresent : (DailyMetric) -> Boolean {
    override fun invoke(it: DailyMetric): Boolean {
        return it.avgHrv != null
    }
}
