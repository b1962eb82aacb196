/*
 * Wraps single reads and writes of MutableState holders in plain functions. Each setter only
 * assigns, so Compose recomposes whatever reads that holder, and nothing checks or combines the
 * values.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

// Small writers that the screens' result handlers call on their state holders.

internal fun setBusy(busy: MutableState<Boolean>, value: Boolean) {
    busy.value = value
}

internal fun setMessage(message: MutableState<String>, value: String) {
    message.value = value
}

/**
 * Reading .value during composition subscribes the caller to later changes of this holder.
 */
internal fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value

internal fun setConfirmDelete(confirmDelete: MutableState<Boolean>, value: Boolean) {
    confirmDelete.value = value
}

internal fun setShowAccount(showAccount: MutableState<Boolean>, value: Boolean) {
    showAccount.value = value
}

internal fun accountRevisionOf(accountRevision: MutableState<Int>): Int = accountRevision.value

internal fun setAccountRevision(accountRevision: MutableState<Int>, value: Int) {
    accountRevision.value = value
}

internal fun setSamsungConnected(samsungConnected: MutableState<Boolean>, value: Boolean) {
    samsungConnected.value = value
}
