package app.alvovel.ui

/**
 * An in-progress strength workout: its exercises plus the state of the rest timer.
 */
data class StrengthDraft(
    val startEpochSec: Long,
    val restPresetSec: Int,
    val restUntilEpochSec: Long,
    val exercises: List<StrengthDraftExercise>,
    val planLink: StrengthPlanLink? = null,
    /** Number of prescribed sets and exercises that were skipped. */
    val skippedPrescribedSets: Int = 0,
    val skippedPrescribedExercises: Int = 0,
)
