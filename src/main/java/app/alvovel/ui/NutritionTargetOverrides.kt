/*
 * Holds optional daily targets for calories, protein, carbs and water, where null means no
 * override; hasAny is true once any one target is set.
 */
package app.alvovel.ui

data class NutritionTargetOverrides(
    val calorieTargetKcal: Double? = null,
    val proteinTargetG: Double? = null,
    val carbTargetG: Double? = null,
    val waterTargetMl: Double? = null,
) {
    val hasAny: Boolean
        get() = calorieTargetKcal != null ||
            proteinTargetG != null ||
            carbTargetG != null ||
            waterTargetMl != null
}
