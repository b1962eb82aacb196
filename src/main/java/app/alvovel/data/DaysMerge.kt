/*
 * Merges two daily-metric lists as a two-argument function, delegating entirely to
 * WhoopRepository.mergeDaily.
 */
package app.alvovel.data

internal class DaysMerge : Function2<List<DailyMetric>, List<DailyMetric>, List<DailyMetric>> { override fun invoke(a: List<DailyMetric>, b: List<DailyMetric>): List<DailyMetric> = WhoopRepository.mergeDaily(a, b) }
