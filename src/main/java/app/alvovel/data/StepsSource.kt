/*
 * Extracts a metric's steps, typed Any?, for use as a generic selector.
 */
package app.alvovel.data

internal object StepsSource : Function1<DailyMetric, Any?> { override fun invoke(metric: DailyMetric): Any? = metric.steps }
