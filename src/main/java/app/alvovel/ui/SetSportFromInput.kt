/*
 * Callback that stores text typed for the sport in shared state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class SetSportFromInput(private val sport: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        sport.value = it
    }
}
