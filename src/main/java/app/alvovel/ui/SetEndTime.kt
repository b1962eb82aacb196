/*
 * Callback that writes each edited end time into shared state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class SetEndTime(private val endTime: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        endTime.value = it
    }
}
