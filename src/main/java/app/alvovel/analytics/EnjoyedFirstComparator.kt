package app.alvovel.analytics

import kotlin.comparisons.compareValues

/**
 * When two exercises tie under the base ordering, the one the user has
 * declared they enjoy sorts first.
 */
class EnjoyedFirstComparator(
    private val baseComparator: Comparator<TransformationDomain.ExerciseDefinition>,
    private val profile: TransformationDomain.Profile,
) : Comparator<TransformationDomain.ExerciseDefinition> {
    override fun compare(a: TransformationDomain.ExerciseDefinition, b: TransformationDomain.ExerciseDefinition): Int {
        // Enjoyment only breaks ties, so it never overrides the base order.
        val base = baseComparator.compare(a, b)
        if (base != 0) return base
        // If the same name is both enjoyed in either case or missing, it ties here and the result
        // stays 0.
        val aEnjoyed = profile.enjoyedExercises.any { it.equals(a.name, ignoreCase = true) }
        val bEnjoyed = profile.enjoyedExercises.any { it.equals(b.name, ignoreCase = true) }
        // Arguments are swapped so an enjoyed exercise (true) comes out negative and sorts before
        // one not enjoyed.
        return compareValues(bEnjoyed, aEnjoyed) // true sorts before false
    }
}
