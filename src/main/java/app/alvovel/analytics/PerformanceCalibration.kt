/*
 * Optional calibration values: VO2 max, heart-rate markers, FTP and critical power. Every field
 * defaults to null, so PerformanceCalibration() has nothing set.
 */
package app.alvovel.analytics

data class PerformanceCalibration(
    val vo2MaxMlKgMin: Double? = null,
    val maxHrBpm: Int? = null,
    val vt1HrBpm: Int? = null,
    val vt2HrBpm: Int? = null,
    val lt1HrBpm: Int? = null,
    val lt2HrBpm: Int? = null,
    val fieldThresholdHrBpm: Int? = null,
    val fieldVo2MaxMlKgMin: Double? = null,
    val ftpWatts: Int? = null,
    val criticalPowerWatts: Int? = null,
    val updatedAtDay: String? = null,
)
