/*
 * Returns avgHrv as-is, so a metric without avgHrv yields null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object VitalsForHrvHistory : (DailyMetric) -> Double? {
    override fun invoke(it: DailyMetric): Double? {
        return it.avgHrv
    }
}
