/*
 * Change handler for a text field that stores each new calories string in shared state without
 * parsing it.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class NutritionTargetCaloriesInput(

    private val calories: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(value: String) {
        calories.value = value
    }
}
