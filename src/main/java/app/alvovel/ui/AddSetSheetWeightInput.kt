/*
 * Copies every edit of the weight text into shared state, without parsing it.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class AddSetSheetWeightInput(private val weight: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        weight.value = text
    }
}
