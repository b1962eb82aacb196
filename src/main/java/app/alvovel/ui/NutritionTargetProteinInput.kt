/*
 * Change handler for a text field that stores each new protein string in shared state without
 * parsing it.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class NutritionTargetProteinInput(

    private val protein: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(value: String) {
        protein.value = value
    }
}
