package app.alvovel.data

/** A detected workout the user dismissed; keeps it out of the workout list. */
data class DismissedWorkout(
    val deviceId: String,
    val startTs: Long,
    val endTs: Long,
)
