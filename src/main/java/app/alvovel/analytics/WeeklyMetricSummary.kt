package app.alvovel.analytics

/**
 * Weekly summary of one metric: this week's stats, the week-over-week
 * comparison and the optional baseline figures.
 */
data class WeeklyMetricSummary(
    val metric: WeeklyMetric,
    val thisWeek: SeriesStat,
    val weekOverWeek: PeriodComparison,
    val baselineMean: Double?,
    val vsBaseline: Double?,
) {
    val wowDelta: Double get() = weekOverWeek.delta

    /** +1 good, -1 bad, 0 neutral (direction & metric preference aware). */
    val wowGoodness: Int
        get() {
            // A flat week is neutral regardless of preference; otherwise rising counts as good
            // only when higher values are preferred.
            if (weekOverWeek.direction == 0) return 0
            val rising = weekOverWeek.direction > 0
            return if (rising == metric.higherIsBetter) 1 else -1
        }

    /** Week-over-week move in multiples of the metric's typical day-to-day spread. */
    val normalisedMove: Double
        get() {
            // A week with no samples makes the delta meaningless, so the move is reported as zero
            // rather than scaled.
            if (weekOverWeek.current.n == 0 || weekOverWeek.previous.n == 0) return 0.0
            val spread = metric.typicalSpread
            // A zero or negative spread would divide badly, so it yields zero; e.g. delta 6 with
            // spread 4 gives 1.5.
            return if (spread > 0) wowDelta / spread else 0.0
        }
}
