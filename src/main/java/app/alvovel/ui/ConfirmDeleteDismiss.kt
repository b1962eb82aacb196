/*
 * Returns a lambda that hands confirmDelete and false to setConfirmDelete.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

fun confirmDeleteDismiss(confirmDelete: MutableState<Boolean>): () -> Unit = {
    setConfirmDelete(confirmDelete, false)
}
