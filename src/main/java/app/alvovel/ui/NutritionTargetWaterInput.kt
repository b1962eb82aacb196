/*
 * Change handler for a text field that stores each new water string in shared state without
 * parsing it.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class NutritionTargetWaterInput(

    private val water: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(value: String) {
        water.value = value
    }
}
