package app.alvovel.analytics

/** Descriptive stats for one metric series. */
data class SeriesStat(
    val mean: Double,
    val median: Double,
    val min: Double,
    val max: Double,
    val stdev: Double,
    val n: Int,
    /** slope, units per day (positive = trending up) */
    val slopePerDay: Double
) {
    /**
     * All-zero placeholder with n = 0; callers should check n before reading the mean or slope as
     * data.
     */
    companion object { val EMPTY = SeriesStat(0.0, 0.0, 0.0, 0.0, 0.0, 0, 0.0) }
}
