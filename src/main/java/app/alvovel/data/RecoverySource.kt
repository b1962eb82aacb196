/*
 * Extracts a metric's recovery value, typed Any?, for use as a generic selector.
 */
package app.alvovel.data

internal object RecoverySource : Function1<DailyMetric, Any?> { override fun invoke(metric: DailyMetric): Any? = metric.recovery }
