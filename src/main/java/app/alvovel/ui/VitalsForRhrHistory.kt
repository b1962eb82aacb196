/*
 * Same restingHr-to-Double conversion; null gives null, and 60 gives 60.0.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object VitalsForRhrHistory : (DailyMetric) -> Double? {
    override fun invoke(it: DailyMetric): Double? {
        return it.restingHr?.toDouble()
    }
}
