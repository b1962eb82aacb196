package app.alvovel.data

/**
 * One day's metrics from one source; every metric is nullable, so a day with partial data
 * still forms a row.
 */
data class DailyMetric(
    val deviceId: String,
    val day: String,
    val totalSleepMin: Double? = null,
    val efficiency: Double? = null,
    val deepMin: Double? = null,
    val remMin: Double? = null,
    val lightMin: Double? = null,
    val disturbances: Int? = null,
    val restingHr: Int? = null,
    val avgHrv: Double? = null,
    val recovery: Double? = null,
    val strain: Double? = null,
    val exerciseCount: Int? = null,
    val spo2Pct: Double? = null,
    val skinTempDevC: Double? = null,
    val respRateBpm: Double? = null,
    val steps: Int? = null,
    val activeKcalEst: Double? = null,
    val activeMinutes: Int? = null,
    val zoneMinutes: Int? = null,
)
