/*
 * Predicate that keeps only daily metrics with a blood oxygen percentage.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

private object Spo2PresentCheck : (DailyMetric) -> Boolean {
    override fun invoke(it: DailyMetric): Boolean {
        return it.spo2Pct != null
    }
}
