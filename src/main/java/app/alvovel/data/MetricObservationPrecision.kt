/*
 * Precision of a metric observation's timing, with a storage string and a rank that increases from
 * unknown to exact interval.
 */
package app.alvovel.data

enum class MetricObservationPrecision(
    val storageValue: String,
    val rank: Int,
) {
    UNKNOWN(storageValue = "unknown", rank = 0),
    WAKE_DAY(storageValue = "wake_day", rank = 1),
    CIVIL_DAY(storageValue = "civil_day", rank = 2),
    EXACT_INTERVAL(storageValue = "exact_interval", rank = 3),
    ;

    companion object {
        /**
         * Matches storage strings exactly; any unrecognised value, such as "Exact_Interval", maps
         * to UNKNOWN.
         */
        fun fromStorage(value: String) = entries.firstOrNull { it.storageValue == value } ?: UNKNOWN
    }
}
