/*
 * A predicate that returns true for exercises to keep. It reads the profile's dislike list on each
 * call.
 */
package app.alvovel.analytics

import app.alvovel.analytics.TransformationDomain.ExerciseDefinition
import app.alvovel.analytics.TransformationDomain.Profile

/**
 * Drops exercises the user has disliked, matching names case-insensitively.
 */
class DislikedExerciseFilter(
    private val profile: Profile,
) : (ExerciseDefinition) -> Boolean {
    /**
     * An empty dislike list keeps every exercise.
     */
    override fun invoke(candidate: ExerciseDefinition): Boolean =
        profile.dislikedExercises.none { it.equals(candidate.name, ignoreCase = true) }
}
