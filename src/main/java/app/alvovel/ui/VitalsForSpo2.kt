/*
 * Returns spo2Pct directly; an absent reading comes back as null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object VitalsForSpo2 : (DailyMetric) -> Double? {
    override fun invoke(it: DailyMetric): Double? {
        return it.spo2Pct
    }
}
