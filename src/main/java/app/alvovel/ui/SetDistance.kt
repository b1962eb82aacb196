/*
 * Callback that stores each new distance text in the shared state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class SetDistance(private val distance: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        distance.value = it
    }
}
