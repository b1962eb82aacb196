/*
 * Extracts a metric's totalSleepMin, typed Any?, for use as a generic selector.
 */
package app.alvovel.data

internal object SleepSource : Function1<DailyMetric, Any?> { override fun invoke(metric: DailyMetric): Any? = metric.totalSleepMin }
