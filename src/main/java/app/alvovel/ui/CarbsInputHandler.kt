/*
 * Text-field change callback that stores the raw carbs text, unvalidated, in its state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class CarbsInputHandler(
    private val carbsState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        carbsState.value = it
    }
}
