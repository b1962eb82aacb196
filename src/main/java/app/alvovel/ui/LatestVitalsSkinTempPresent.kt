/*
 * Returns true exactly when the metric's skinTempDevC holds a non-null value.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object LatestVitalsSkinTempPresent : (DailyMetric) -> Boolean {
    override fun invoke(it: DailyMetric): Boolean {
        return it.skinTempDevC != null
    }
}
