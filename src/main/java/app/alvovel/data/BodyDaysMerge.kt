/*
 * Merges two daily-metric lists by plain concatenation, keeping duplicates and order.
 */
package app.alvovel.data

internal class BodyDaysMerge : Function2<List<DailyMetric>, List<DailyMetric>, List<DailyMetric>> { override fun invoke(a: List<DailyMetric>, b: List<DailyMetric>): List<DailyMetric> = a + b }
