package app.alvovel.data

/**
 * One metric value for a device on a given day.
 */
data class MetricSeriesRow(
    val deviceId: String,
    val day: String,
    val key: String,
    val value: Double,
)
