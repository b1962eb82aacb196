/*
 * Extracts a metric's zoneMinutes as Any?, unlike the Int?-typed zone selectors.
 */
package app.alvovel.data

internal object ZoneMinutesSource : Function1<DailyMetric, Any?> { override fun invoke(metric: DailyMetric): Any? = metric.zoneMinutes }
