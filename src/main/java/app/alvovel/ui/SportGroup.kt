package app.alvovel.ui

/** Aggregated workouts grouped by sport with totals + averages. */
data class SportGroup(
    val sport: String,
    val count: Int,
    val totalTimeS: Double,
    val totalKcal: Double,
) {
    /**
     * Seconds to hours, e.g. 5400 s gives 1.5 h.
     */
    val totalTimeH: Double       get() = totalTimeS / 3600.0
    /**
     * Returns 0 when count is 0 to avoid dividing by zero.
     */
    val avgTimePerSessionMin: Double
        get() = if (count > 0) (totalTimeS / count) / 60.0 else 0.0
}
