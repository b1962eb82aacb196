package app.alvovel.ui

import app.alvovel.analytics.RouteMath

/**
 * Timestamps are epoch milliseconds; startMs must stay positive for recovery.
 */
data class ActiveWorkoutSnapshot(
    val startMs: Long, val sportName: String, val gpsEnabled: Boolean,
    val startingDayExertion: Double?, val track: List<RouteMath.LatLng>, val distanceM: Double,
    val paceSecPerKm: Double?, val liveSourceName: String?,
    /** Start of the current pause, or null when the workout is not paused. */
    val pausedAtMs: Long?,
    val pauseWindows: List<WorkoutPauseWindow>,
) {
    // Default maximum age: 36 hours.
    fun isRecoverable(nowMs: Long, maxAgeMs: Long = 129_600_000L): Boolean =
        startMs > 0 && startMs <= nowMs && nowMs - startMs <= maxAgeMs && sportName.isNotBlank()
}
