/*
 * Converts restingHr to Double via ?., returning null when restingHr is null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal object VitalsForRestingHrSecond : (DailyMetric) -> Double? {
    override fun invoke(it: DailyMetric): Double? {
        return it.restingHr?.toDouble()
    }
}
