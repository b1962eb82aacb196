/*
 * Callback that stores each edited start time text in shared state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class SetStartTime(private val startTime: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        startTime.value = it
    }
}
