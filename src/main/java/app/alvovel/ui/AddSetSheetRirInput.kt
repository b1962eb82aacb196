/*
 * Stores each edit of the RIR text unchanged in the shared rir state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class AddSetSheetRirInput(private val rir: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        rir.value = text
    }
}
