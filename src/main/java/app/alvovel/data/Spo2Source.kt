/*
 * Extracts a metric's spo2Pct, typed Any?, for use as a generic selector.
 */
package app.alvovel.data

internal object Spo2Source : Function1<DailyMetric, Any?> { override fun invoke(metric: DailyMetric): Any? = metric.spo2Pct }
