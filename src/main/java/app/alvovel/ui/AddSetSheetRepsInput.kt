/*
 * Writes each change of the reps text field straight into its shared state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class AddSetSheetRepsInput(private val reps: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        reps.value = text
    }
}
