/*
 * Extracts a metric's skinTempDevC, typed Any?, for use as a generic selector.
 */
package app.alvovel.data

internal object TempSource : Function1<DailyMetric, Any?> { override fun invoke(metric: DailyMetric): Any? = metric.skinTempDevC }
