package app.alvovel.ui

/**
 * Snapshot of which signal families currently have source coverage, plus the
 * latest days and today's values seen per source.
 */
data class SourceSignalCoverage(
    val sleep: Boolean,
    val hr: Boolean,
    val hrv: Boolean,
    val resp: Boolean,
    val spo2: Boolean,
    val temp: Boolean,
    val workouts: Boolean,
    val battery: Boolean,
    /** Count of recent days with usable SpO₂. */
    val spo2Days: Int,
    /** Count of recent days with usable temperature. */
    val tempDays: Int,
    /** Latest days with Google rows; "none" when absent. */
    val latestGoogleDay: String = "none",
    val latestGoogleTempDay: String = "none",
    val latestGoogleSpo2Day: String = "none",
    val todayGoogleTemp: Double? = null,
    val todayGoogleSpo2: Double? = null,
    /** Latest days with Body-collector vendor rows; "none" when absent. */
    val latestBodyTempDay: String = "none",
    val latestBodySpo2Day: String = "none",
    val todayBodyTemp: Double? = null,
    val todayBodySpo2: Double? = null,
)
