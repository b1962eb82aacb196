/*
 * Holds one exercise's prescription: working sets, rep range, targetRir and rest seconds.
 */
package app.alvovel.ui

data class StrengthTargetExercise(
    val name: String,
    val muscle: String,
    val workingSets: Int,
    val repsMin: Int,
    val repsMax: Int,
    val targetRir: Int,
    val restSeconds: Int,
)
