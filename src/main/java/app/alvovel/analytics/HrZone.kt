package app.alvovel.analytics

/** One heart-rate zone with bpm range [lower, upper). */
data class HrZone(
    val number: Int,
    val lower: Double,
    val upper: Double,
    val lowerPct: Double,
    val upperPct: Double,
)
