/*
 * Reads zoneMinutes from a daily metric as Int?; a null value passes through unchanged.
 */
package app.alvovel.data

internal object DirectZoneMinutes : Function1<DailyMetric, Int?> { override fun invoke(metric: DailyMetric): Int? = metric.zoneMinutes }
