package app.alvovel.analytics

object TransformationDomain {
    /**
     * The plan and profile schemas carry separate version numbers, so either one can be bumped
     * without changing the other.
     */
    const val PLAN_SCHEMA_VERSION = 1
    const val PROFILE_SCHEMA_VERSION = 2

    /**
     * CUSTOM is never used by a built-in entry, so no catalog exercise matches on CUSTOM alone.
     */
    enum class Equipment { NONE, MAT, RESISTANCE_BANDS, ADJUSTABLE_DUMBBELLS, FIXED_DUMBBELLS, BENCH, BARBELL, SQUAT_RACK, PULL_UP_BAR, CABLE_MACHINE, FULL_GYM, CARDIO_EQUIPMENT, CUSTOM }
    enum class MovementPattern { SQUAT, HINGE, HORIZONTAL_PUSH, HORIZONTAL_PULL, VERTICAL_PUSH, VERTICAL_PULL, CARRY, CORE, CARDIO }

    /**
     * Every field is nullable with a null default, so a partly filled assessment is valid. Readers
     * must treat null as "not measured", not as zero. The 0To10 suffix names the intended scale,
     * but the range is never enforced here.
     */
    data class BaselineAssessment(
        val sitToStandRepetitions: Int? = null,
        val pushUpVariation: String? = null,
        val pushUpRepetitions: Int? = null,
        val hingeComfort0To10: Int? = null,
        val coreHoldSeconds: Int? = null,
        val briskWalkMinutes: Int? = null,
        val effort0To10: Int? = null,
        val pain0To10: Int? = null,
    )

    data class BarcodeFood(
        val barcode: String,
        val name: String,
        val caloriesPerServing: Double?,
        val proteinGPerServing: Double?,
    )

    /**
     * resolve returns null when a barcode has no match. The per-serving numbers on a matched
     * BarcodeFood may still be null independently.
     */
    interface BarcodeFoodProvider {
        suspend fun resolve(barcode: String): BarcodeFood?
    }


    /**
     * Entry order is list order, so anything reading this list in order sees squat, hinge,
     * horizontal push, horizontal pull, vertical push, vertical pull, carry, then core. No CARDIO
     * entry exists, so a CARDIO lookup here always comes back empty.
     */
    private val catalog: List<ExerciseDefinition> = listOf(
        exercise("chair_squat", "Chair squat", MovementPattern.SQUAT, setOf("quadriceps", "glutes"), setOf(Equipment.NONE), "Sit back to a stable chair, touch lightly, then stand through the whole foot.", listOf("Knees collapsing inward", "Dropping onto the chair"), listOf("Supported sit-to-stand")),
        exercise("goblet_squat", "Goblet squat", MovementPattern.SQUAT, setOf("quadriceps", "glutes"), setOf(Equipment.ADJUSTABLE_DUMBBELLS, Equipment.FIXED_DUMBBELLS, Equipment.FULL_GYM), "Hold one dumbbell close to the chest and squat through a comfortable range.", listOf("Losing foot pressure", "Forcing painful depth"), listOf("Chair squat", "Leg press")),
        exercise("glute_bridge", "Glute bridge", MovementPattern.HINGE, setOf("glutes", "hamstrings"), setOf(Equipment.NONE, Equipment.MAT), "Drive through the feet and lift the hips without arching the lower back.", listOf("Overarching", "Pushing through the toes"), listOf("Supported hip hinge"), floor = true),
        exercise("supported_hinge", "Supported hip hinge", MovementPattern.HINGE, setOf("hamstrings", "glutes"), setOf(Equipment.NONE), "Keep one hand on a stable support, push the hips back, and stop at a comfortable range.", listOf("Turning it into a squat", "Forcing range"), listOf("Glute bridge")),
        exercise("db_rdl", "Dumbbell Romanian deadlift", MovementPattern.HINGE, setOf("hamstrings", "glutes", "back"), setOf(Equipment.ADJUSTABLE_DUMBBELLS, Equipment.FIXED_DUMBBELLS, Equipment.FULL_GYM), "Push the hips back with a braced trunk and keep the weights close.", listOf("Turning it into a squat", "Rounding to gain range"), listOf("Supported hip hinge", "Glute bridge")),
        exercise("incline_pushup", "Incline push-up", MovementPattern.HORIZONTAL_PUSH, setOf("chest", "triceps", "shoulders"), setOf(Equipment.NONE, Equipment.BENCH), "Use a stable surface and lower the chest with the body in one line.", listOf("Flaring elbows", "Sagging hips"), listOf("Wall push-up")),
        exercise("db_press", "Dumbbell bench press", MovementPattern.HORIZONTAL_PUSH, setOf("chest", "triceps", "shoulders"), setOf(Equipment.ADJUSTABLE_DUMBBELLS, Equipment.FIXED_DUMBBELLS, Equipment.BENCH, Equipment.FULL_GYM), "Keep feet planted and lower the dumbbells with controlled elbows.", listOf("Bouncing", "Forcing shoulder depth"), listOf("Incline push-up", "Cable press")),
        exercise("band_row", "Resistance-band row", MovementPattern.HORIZONTAL_PULL, setOf("upper back", "biceps"), setOf(Equipment.RESISTANCE_BANDS), "Pull the handles toward the ribs while keeping the shoulders away from the ears.", listOf("Shrugging", "Leaning back"), listOf("One-arm dumbbell row")),
        exercise("db_row", "One-arm dumbbell row", MovementPattern.HORIZONTAL_PULL, setOf("upper back", "biceps"), setOf(Equipment.ADJUSTABLE_DUMBBELLS, Equipment.FIXED_DUMBBELLS, Equipment.BENCH, Equipment.FULL_GYM), "Brace on a stable surface and pull toward the hip without twisting.", listOf("Rotating the trunk", "Shrugging"), listOf("Resistance-band row", "Cable row")),
        exercise("prone_w", "Prone W raise", MovementPattern.HORIZONTAL_PULL, setOf("upper back", "rear shoulders"), setOf(Equipment.NONE, Equipment.MAT), "Lie face down, draw the elbows toward the ribs, and lift only through a comfortable range.", listOf("Shrugging", "Lifting through the lower back"), listOf("Resistance-band row"), floor = true),
        exercise("half_kneeling_press", "Half-kneeling dumbbell press", MovementPattern.VERTICAL_PUSH, setOf("shoulders", "triceps", "core"), setOf(Equipment.ADJUSTABLE_DUMBBELLS, Equipment.FIXED_DUMBBELLS, Equipment.MAT, Equipment.FULL_GYM), "Brace the trunk and press one dumbbell without leaning back.", listOf("Arching the back", "Pressing through pain"), listOf("Seated dumbbell press"), floor = true),
        exercise("band_pulldown", "Band pulldown", MovementPattern.VERTICAL_PULL, setOf("back", "biceps"), setOf(Equipment.RESISTANCE_BANDS, Equipment.PULL_UP_BAR), "Pull the band toward the upper chest while keeping the ribs controlled.", listOf("Leaning far back", "Shrugging"), listOf("Cable pulldown")),
        exercise("farmer_carry", "Farmer carry", MovementPattern.CARRY, setOf("grip", "core", "upper back"), setOf(Equipment.ADJUSTABLE_DUMBBELLS, Equipment.FIXED_DUMBBELLS, Equipment.FULL_GYM), "Walk tall with controlled steps and steady breathing.", listOf("Leaning", "Rushing"), listOf("Suitcase hold")),
        exercise("dead_bug", "Dead bug", MovementPattern.CORE, setOf("core"), setOf(Equipment.NONE, Equipment.MAT), "Keep the trunk quiet while slowly extending opposite limbs.", listOf("Lower-back arching", "Moving too fast"), listOf("Standing anti-rotation press"), floor = true),
        exercise("standing_march", "Standing march", MovementPattern.CORE, setOf("core", "hip flexors"), setOf(Equipment.NONE), "Stand tall and alternate controlled knee lifts without trunk sway.", listOf("Leaning", "Rushing"), listOf("Dead bug")),
    )

    // Built-in catalog entries never require unilateral progression.
    private fun exercise(
        id: String,
        name: String,
        pattern: MovementPattern,
        muscles: Set<String>,
        equipment: Set<Equipment>,
        instructions: String,
        mistakes: List<String>,
        substitutions: List<String>,
        floor: Boolean = false,
    ): ExerciseDefinition = ExerciseDefinition(
        id,
        name,
        pattern,
        muscles,
        equipment,
        floor,
        false,
        instructions,
        mistakes,
        substitutions,
    )

}
