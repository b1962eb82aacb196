package app.alvovel.data

/** A saved snapshot of a workout recommendation. */
data class WorkoutPlanSnapshot(
    val day: String,
    val workoutStartTs: Long,
    val callCode: Int,
    val targetExertionLow: Int?,
    val targetExertionHigh: Int?,
    val hardMinutesHigh: Int,
    val startingCapacity: Double?,
    val startingRecovery: Double?,
    val startingDayExertion: Double?,
    val expectedFinishCapacityLow: Int?,
    val expectedFinishCapacityHigh: Int?,
)
