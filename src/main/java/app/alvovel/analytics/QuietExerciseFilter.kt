package app.alvovel.analytics

import app.alvovel.analytics.TransformationDomain.ExerciseDefinition
import app.alvovel.analytics.TransformationDomain.Profile

/**
 * Drops [ExerciseDefinition.noisy] exercises when the user requires quiet
 * ([Profile.quietRequired]).
 */
class QuietExerciseFilter(
    private val profile: Profile,
) : (ExerciseDefinition) -> Boolean {
    /**
     * With quiet not required every exercise passes; otherwise only non-noisy ones do.
     */
    override fun invoke(exercise: ExerciseDefinition): Boolean =
        !profile.quietRequired || !exercise.noisy
}
