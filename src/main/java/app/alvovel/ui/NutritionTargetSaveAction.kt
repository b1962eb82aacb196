/*
 * When invoked, reads the four text-field states, parses each one on its own into target overrides
 * and passes the result to the save callback.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class NutritionTargetSaveAction(
    private val onSave: (NutritionTargetOverrides) -> Unit,
    private val calories: MutableState<String>,
    private val protein: MutableState<String>,
    private val carbs: MutableState<String>,
    private val water: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        onSave(
            NutritionTargetOverrides(
                calories.value.nutritionTargetParsed(),
                protein.value.nutritionTargetParsed(),
                carbs.value.nutritionTargetParsed(),
                water.value.nutritionTargetParsed()
            )
        )
    }
}

/**
 * Trims and parses the text and keeps only finite values above zero, so " 2000 " gives 2000.0
 * while "", "abc", "0" or "-5" give null.
 */
private fun String.nutritionTargetParsed(): Double? = trim()
    .toDoubleOrNull()
    ?.takeIf { it.isFinite() && it > 0.0 }
