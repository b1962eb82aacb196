/*
 * Reads zoneMinutes from a daily metric as Int?, the same as DirectZoneMinutes.
 */
package app.alvovel.data

internal object SelectedZoneMinutes : Function1<DailyMetric, Int?> { override fun invoke(metric: DailyMetric): Int? = metric.zoneMinutes }
