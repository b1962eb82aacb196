/*
 * Sends the trimmed draft through onAddCustom and then clears it; a draft that is blank or only
 * whitespace is ignored and left unchanged.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class AddCustomAction(
    private val onAddCustom: (String) -> Unit,
    private val draft: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val q = draft.value.trim()
        if (q.isNotEmpty()) {
            onAddCustom(q)
            draft.value = ""
        }
    }
}
