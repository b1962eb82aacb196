/*
 * Ends a restore request: sets busy to false and stores the received message, which may be null,
 * as the error.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

class RestoreErrorCallback(
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : (String?) -> Unit {
    override fun invoke(message: String?) {
        busy.value = false
        error.value = message
    }
}
