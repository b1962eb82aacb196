/*
 * Receives a permission flow's result text, clears the busy flag and shows that text as the
 * message.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class PermissionResultHandler(
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(result: String) {
        setBusy(busy, false)
        setMessage(message, result)
    }
}
