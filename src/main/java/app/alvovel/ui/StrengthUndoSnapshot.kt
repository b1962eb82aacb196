/*
 * Pairs a label with draft exercises and counts of skipped prescribed sets and exercises.
 */
package app.alvovel.ui

internal data class StrengthUndoSnapshot(
    val label: String,
    val exercises: List<StrengthDraftExercise>,
    val skippedPrescribedSets: Int,
    val skippedPrescribedExercises: Int,
)
