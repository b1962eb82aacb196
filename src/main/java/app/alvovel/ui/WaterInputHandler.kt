/*
 * Text-field change callback that stores the raw water text, unvalidated, in its state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class WaterInputHandler(
    private val waterState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        waterState.value = it
    }
}
