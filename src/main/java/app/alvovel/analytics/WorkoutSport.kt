package app.alvovel.analytics

import app.alvovel.ingest.ExerciseTypes

object WorkoutSport {
    private val standard = ExerciseTypes.NAMES.map { (type, name) ->
        Sport(type, name, ExerciseTypes.DISTANCE_TYPES.contains(type))
    }

    private val alvovelSpecific = listOf(Sport(0, "Trampoline", false))

    // App-specific sports go before the last standard entry.
    val all = standard.dropLast(1) + alvovelSpecific + standard.last()

    fun nameFor(type: Int): String = ExerciseTypes.nameFor(type)

    /**
     * Throws if no sport is named exactly Other.
     */
    val default: Sport
        get() = all.first { it.name == "Other" }

    /** Start with the saved sport name; fall back to Running. */
    fun preferredStartSport(savedName: String?): Sport = all.firstOrNull {
        // A null or unknown saved name falls back to Running, which must exist or this throws.
        it.name.equals(savedName, ignoreCase = true)
    } ?: all.first { it.name == "Running" }
}
