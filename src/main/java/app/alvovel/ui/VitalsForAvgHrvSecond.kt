/*
 * Same avgHrv lookup as VitalsForAvgHrv; a null avgHrv stays null here too.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object VitalsForAvgHrvSecond : (DailyMetric) -> Double? {
    override fun invoke(it: DailyMetric): Double? {
        return it.avgHrv
    }
}
