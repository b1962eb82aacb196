package app.alvovel.analytics

/** Seconds spent in each zone. Index 0..4 = Z1..Z5. */
data class TimeInZone(
    val seconds: List<Double>,    // size 5, Z1..Z5
    val belowZone1: Double
) {
    /**
     * Includes time below zone 1.
     */
    val total: Double get() = seconds.sum() + belowZone1
    /**
     * Zones outside 1..5 return zero instead of throwing.
     */
    fun secondsInZone(zone: Int): Double = if (zone in 1..5) seconds[zone - 1] else 0.0
}
