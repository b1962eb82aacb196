/*
 * Holds one exercise of a workout draft: its logged sets plus optional targets and guidance, which
 * default to null or empty when absent.
 */
package app.alvovel.ui

/**
 * Every field is read-only, so edits go through copy().
 */
data class StrengthDraftExercise(
    val name: String,
    val muscle: String,
    val sets: List<StrengthDraftSet>,
    val exerciseId: String? = null,
    val targetRepsMin: Int? = null,
    val targetRepsMax: Int? = null,
    val targetDurationSeconds: Int? = null,
    val targetRir: Int? = null,
    val prescribedSets: Int? = null,
    val restSeconds: Int? = null,
    val planned: Boolean = false,
    val instructions: String? = null,
    val commonMistakes: List<String> = emptyList(),
)
