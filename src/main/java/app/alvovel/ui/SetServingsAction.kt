package app.alvovel.ui

import androidx.compose.runtime.MutableState

/** Writes the selected number of servings into the dialog's servings field. */
internal class SetServingsAction(
    private val servings: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Delegates to setServings; the value stays a string until it is parsed elsewhere.
        setServings(servings, value)
    }
}
