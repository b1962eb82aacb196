/*
 * Maps a planned exercise to the name of its definition, for use as a label selector.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal object PlannedExerciseName : (TransformationDomain.PlannedExercise) -> CharSequence {
    override fun invoke(exercise: TransformationDomain.PlannedExercise) = exercise.definition.name
}
