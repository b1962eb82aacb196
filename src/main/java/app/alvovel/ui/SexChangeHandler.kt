/*
 * Writes the chosen value into shared string state as given, with no checks.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class SexChangeHandler(
    private val sex: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        sex.value = value
    }
}
