/*
 * Returns the metric's avgHrv unchanged, passing null through as null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object VitalsForAvgHrv : (DailyMetric) -> Double? {
    override fun invoke(it: DailyMetric): Double? {
        return it.avgHrv
    }
}
