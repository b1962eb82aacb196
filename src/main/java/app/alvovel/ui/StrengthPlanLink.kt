package app.alvovel.ui

/** The plan workout day a draft belongs to — persisted with the draft. */
data class StrengthPlanLink(
    val planId: String,
    val planVersion: Int,
    val profileRevision: Int,
    val workoutDayId: String,
    val workoutDayTitle: String,
)
