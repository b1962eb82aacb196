package app.alvovel.ble

/**
 * Decides whether the activity service should run: while a workout or GPS
 * tracking is active.
 */
object AlvovelActivityServicePolicy {
    /**
     * The service runs if either condition holds, and stops only when both are false.
     */
    fun shouldRun(activeWorkout: Boolean, gpsActive: Boolean): Boolean =
        activeWorkout || gpsActive
}
