/*
 * Reports true only when the metric's respRateBpm is not null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object LatestVitalsRespRatePresent : (DailyMetric) -> Boolean {
    override fun invoke(it: DailyMetric): Boolean {
        return it.respRateBpm != null
    }
}
