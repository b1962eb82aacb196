/*
 * A predicate over exercise definitions that is true exactly when the exercise's movement pattern
 * equals the one fixed at construction.
 */
package app.alvovel.analytics

import app.alvovel.analytics.TransformationDomain.ExerciseDefinition
import app.alvovel.analytics.TransformationDomain.MovementPattern

/**
 * Keeps only exercises targeting [pattern].
 */
class PatternMatchFilter(
    private val pattern: MovementPattern,
) : (ExerciseDefinition) -> Boolean {
    override fun invoke(exercise: ExerciseDefinition): Boolean = exercise.pattern == pattern
}
