package app.alvovel.ui

/** One closed pause of an active workout (epoch millis). */
data class WorkoutPauseWindow(val startMs: Long, val endMs: Long) {
    val durationMs: Long get() = endMs - startMs
}
