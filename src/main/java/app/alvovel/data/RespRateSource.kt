/*
 * Extracts a metric's respRateBpm, typed Any?, for use as a generic selector.
 */
package app.alvovel.data

internal object RespRateSource : Function1<DailyMetric, Any?> { override fun invoke(metric: DailyMetric): Any? = metric.respRateBpm }
