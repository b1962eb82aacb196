/*
 * Returns a handler that sets busy, clears error and starts onDeleteAccount with a completion
 * callback.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

fun deleteAccountAction(
    onDeleteAccount: ((String?) -> Unit) -> Unit,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    confirmDelete: MutableState<Boolean>
): () -> Unit = {
    setBusy(busy, true)
    error.value = null
    onDeleteAccount { message ->
        setBusy(busy, false)
        error.value = message
        // A null message means success, and only then is confirmDelete reset.
        if (message== null) confirmDelete.value = false
    }
}
