/*
 * Meal-name field callback that caps the input length and clears any earlier save status.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import kotlin.text.take

internal class SaveMealNameHandler(
    private val savedMealNameState: MutableState<String>,
    private val savedMealStatusState: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // take(60) keeps the first 60 characters, so a 75-character paste stores only 60.
        savedMealNameState.value = it.take(60)
        // Setting null removes the "saved" mark set by SaveMealAction.
        savedMealStatusState.value = null
    }
}
