/*
 * Stores target overrides in private shared preferences, as one string value per target key.
 * Loading and saving apply the same rule, keeping only finite values above zero, so a target that
 * is missing, unparsable or not positive comes back as null.
 */
package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class NutritionTargetStore(context: Context) {
    private val preferences = context.getSharedPreferences("alvovel_nutrition_targets", Context.MODE_PRIVATE)

    fun load(): NutritionTargetOverrides = NutritionTargetOverrides(
        calorieTargetKcal = preferences.optionalDouble("calories"),
        proteinTargetG = preferences.optionalDouble("protein"),
        carbTargetG = preferences.optionalDouble("carbs"),
        waterTargetMl = preferences.optionalDouble("water")
    )

    fun save(targets: NutritionTargetOverrides) {
        // The core-ktx edit block sets all four keys in one batch and applies it asynchronously.
        preferences.edit {
            putOptionalDouble("calories", targets.calorieTargetKcal)
            putOptionalDouble("protein", targets.proteinTargetG)
            putOptionalDouble("carbs", targets.carbTargetG)
            putOptionalDouble("water", targets.waterTargetMl)
        }
    }

    private fun SharedPreferences.optionalDouble(key: String): Double? {
        if (!contains(key)) return null
        return getString(key, null)?.toDoubleOrNull()?.takeIf { it.isFinite() && it > 0.0 }
    }

    /**
     * A null or non-positive value removes the key instead of writing it, so saving a cleared
     * target deletes the one stored before.
     */
    private fun SharedPreferences.Editor.putOptionalDouble(key: String, value: Double?) {
        val stored = value?.takeIf { it.isFinite() && it > 0.0 }
        if (stored == null) remove(key) else putString(key, stored.toString())
    }
}
