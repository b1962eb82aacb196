/*
 * Predicate that keeps only daily metrics with a skin temperature deviation value.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

private object SkinTempPresentFilter : (DailyMetric) -> Boolean {
    override fun invoke(it: DailyMetric): Boolean {
        return it.skinTempDevC != null
    }
}
