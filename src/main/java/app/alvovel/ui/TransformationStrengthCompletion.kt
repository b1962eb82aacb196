/*
 * Holds completed and prescribed set and exercise counts for a session.
 */
package app.alvovel.ui

internal data class TransformationStrengthCompletion(
    val completedSets: Int,
    val prescribedSets: Int,
    val completedExercises: Int,
    val prescribedExercises: Int,
)
