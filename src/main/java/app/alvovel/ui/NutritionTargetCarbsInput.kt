/*
 * Change handler for a text field that stores each new carbs string in shared state without
 * parsing it.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class NutritionTargetCarbsInput(

    private val carbs: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(value: String) {
        carbs.value = value
    }
}
