/*
 * Groups target exercises under an id and name, with a custom flag.
 */
package app.alvovel.ui

data class StrengthTemplate(
    val id: String,
    val name: String,
    val exercises: List<StrengthTargetExercise>,
    val custom: Boolean,
)
