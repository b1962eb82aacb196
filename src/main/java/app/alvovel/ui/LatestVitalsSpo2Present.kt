/*
 * Reports true only when the metric's spo2Pct is not null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object LatestVitalsSpo2Present : (DailyMetric) -> Boolean {
    override fun invoke(it: DailyMetric): Boolean {
        return it.spo2Pct != null
    }
}
