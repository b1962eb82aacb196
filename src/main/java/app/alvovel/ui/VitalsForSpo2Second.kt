/*
 * Duplicates VitalsForSpo2: spo2Pct is returned as-is, and null passes through.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object VitalsForSpo2Second : (DailyMetric) -> Double? {
    override fun invoke(it: DailyMetric): Double? {
        return it.spo2Pct
    }
}
