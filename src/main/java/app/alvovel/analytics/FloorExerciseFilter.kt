package app.alvovel.analytics

import app.alvovel.analytics.TransformationDomain.ExerciseDefinition
import app.alvovel.analytics.TransformationDomain.Profile

/**
 * Drops floor exercises unless the user has allowed them.
 */
class FloorExerciseFilter(
    private val profile: Profile,
) : (ExerciseDefinition) -> Boolean {
    /**
     * Non-floor exercises always pass; floor exercises pass only when the profile allows them.
     */
    override fun invoke(exercise: ExerciseDefinition): Boolean =
        profile.floorExercisesAllowed || !exercise.floorExercise
}
