package app.alvovel.ui

/**
 * Counts exercise repetitions for an active workout.
 */
interface RepetitionCountingProvider {
    /**
     * Starts counting for the given exercise. Returns whether counting
     * could be started.
     */
    fun begin(exerciseId: String): Boolean

    /**
     * Whether this provider can count repetitions.
     */
    val available: Boolean

    /**
     * Stops counting.
     */
    fun stop()
}
