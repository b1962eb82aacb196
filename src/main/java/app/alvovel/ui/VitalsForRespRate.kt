/*
 * Exposes respRateBpm directly; a null reading stays null for callers.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object VitalsForRespRate : (DailyMetric) -> Double? {
    override fun invoke(it: DailyMetric): Double? {
        return it.respRateBpm
    }
}
