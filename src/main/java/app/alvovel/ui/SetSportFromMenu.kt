/*
 * Callback that writes the chosen sport string into the shared state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class SetSportFromMenu(private val sport: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        sport.value = it
    }
}
