package app.alvovel.ui

import androidx.compose.runtime.MutableState

/**
 * Every change passes through here, so typed or pasted text is cut to 48 characters.
 */
internal class ExercisePickerQueryInput(private val query: MutableState<String>) : (String) -> Unit {
    // The query is capped at 48 characters.
    override fun invoke(text: String) {
        query.value = text.take(48)
    }
}
