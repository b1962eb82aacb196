/*
 * Reports true only when the metric's restingHr is not null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object LatestVitalsRestingHrPresent : (DailyMetric) -> Boolean {
    override fun invoke(it: DailyMetric): Boolean {
        return it.restingHr != null
    }
}
