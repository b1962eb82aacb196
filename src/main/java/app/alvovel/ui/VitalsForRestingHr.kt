/*
 * Widens restingHr to Double; the ?. operator keeps a null restingHr null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object VitalsForRestingHr : (DailyMetric) -> Double? {
    override fun invoke(it: DailyMetric): Double? {
        return it.restingHr?.toDouble()
    }
}
