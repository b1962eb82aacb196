/*
 * Namespace holding only the performance calibration Summary type.
 */
package app.alvovel.analytics

object PerformanceCalibrationScorer {
    /** What the saved performance calibration offers Capacity. */
    data class Summary(val hasLabPerformanceAnchors: Boolean)
}
