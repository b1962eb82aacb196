package app.alvovel.data

/** The user's sport choice for a workout, kept apart so re-imports don't undo it. */
data class WorkoutSportOverride(
    val deviceId: String,
    val startTs: Long,
    val sport: String,
    val updatedAtEpochSec: Long,
)
