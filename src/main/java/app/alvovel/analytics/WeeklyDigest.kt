/*
 * Holds one week's metric summaries, balance read and focal points, with lookup by metric and an
 * emptiness check.
 */
package app.alvovel.analytics

data class WeeklyDigest(
    val weekStart: String,
    val weekEnd: String,
    val metrics: List<WeeklyMetricSummary>,
    val daysWithData: Int,
    val sleepConsistencySD: Double?,
    val balance: BalanceRead,
    val focalPoints: List<String>
) {
    /**
     * Returns the first summary for the metric, so later duplicates are ignored; null when none
     * matches.
     */
    fun summary(metric: WeeklyMetric): WeeklyMetricSummary? = metrics.firstOrNull { it.metric == metric }
    /**
     * Depends only on daysWithData, even if metrics is non-empty.
     */
    val isEmpty: Boolean get() = daysWithData == 0
}
