/*
 * Text-field change callback that stores the raw protein text, unvalidated, in its state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class ProteinInputHandler(
    private val proteinState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        proteinState.value = it
    }
}
