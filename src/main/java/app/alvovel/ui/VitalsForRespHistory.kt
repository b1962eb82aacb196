/*
 * Returns respRateBpm as-is, so a missing reading yields null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object VitalsForRespHistory : (DailyMetric) -> Double? {
    override fun invoke(it: DailyMetric): Double? {
        return it.respRateBpm
    }
}
