package app.alvovel.ui

import androidx.compose.runtime.MutableState

/** Writes an edited serving into the dialog's serving field. */
internal class SetServingAction(
    private val serving: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Delegates to setServing so every edit of this field goes through one path.
        setServing(serving, value)
    }
}
