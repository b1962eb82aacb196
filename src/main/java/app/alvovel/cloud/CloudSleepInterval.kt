/*
 * Holds one sleep interval bounded by epoch-second timestamps.
 */
package app.alvovel.cloud

data class CloudSleepInterval(
    val startEpochSec: Long,
    val endEpochSec: Long
) {
    /**
     * True only for a positive start and a span above zero and at most 86,400 seconds.
     */
    val isValid: Boolean
        get() = startEpochSec > 0L &&
            endEpochSec > startEpochSec &&
            endEpochSec - startEpochSec <= 24 * 3_600L
}
