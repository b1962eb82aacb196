/*
 * Returns skinTempDevC unchanged, null included, matching BuildVitalDetailLatestSkinTemp exactly.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object VitalsForSkinHistory : (DailyMetric) -> Double? {
    override fun invoke(it: DailyMetric): Double? {
        return it.skinTempDevC
    }
}
