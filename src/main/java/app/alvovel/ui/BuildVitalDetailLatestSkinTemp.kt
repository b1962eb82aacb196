/*
 * Reads a metric's skinTempDevC, returning null when that value is absent.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object BuildVitalDetailLatestSkinTemp : (DailyMetric) -> Double? {
    override fun invoke(it: DailyMetric): Double? {
        return it.skinTempDevC
    }
}
