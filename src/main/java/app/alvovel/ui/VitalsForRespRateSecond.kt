/*
 * Identical respRateBpm lookup to VitalsForRespRate, including the null passthrough.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object VitalsForRespRateSecond : (DailyMetric) -> Double? {
    override fun invoke(it: DailyMetric): Double? {
        return it.respRateBpm
    }
}
