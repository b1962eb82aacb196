/*
 * Extracts a metric's restingHr, typed Any?, for use as a generic selector.
 */
package app.alvovel.data

internal object RestingHrSource : Function1<DailyMetric, Any?> { override fun invoke(metric: DailyMetric): Any? = metric.restingHr }
