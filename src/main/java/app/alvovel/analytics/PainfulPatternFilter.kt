package app.alvovel.analytics

import app.alvovel.analytics.TransformationDomain.ExerciseDefinition
import app.alvovel.analytics.TransformationDomain.Profile

/**
 * Matches an exercise whose [ExerciseDefinition.pattern] is listed in a
 * currently painful limitation's painful patterns.
 */
class PainfulPatternFilter(
    private val profile: Profile,
) : (ExerciseDefinition) -> Boolean {
    /**
     * Returns true for a painful match, so callers must negate it to exclude; limitations not
     * currently painful are ignored.
     */
    override fun invoke(candidate: ExerciseDefinition): Boolean =
        profile.limitations.any {
            it.currentlyPainful && candidate.pattern in it.painfulPatterns
        }
}
