/*
 * Sets busy, clears the previous error, then hands onRestore a RestoreErrorCallback bound to the
 * same two states to end the request.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

class RestoreAction(
    private val onRestore: ((String?) -> Unit) -> Unit,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        busy.value = true
        error.value = null
        onRestore(RestoreErrorCallback(busy, error))
    }
}
