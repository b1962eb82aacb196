package app.alvovel.ui

import androidx.compose.runtime.MutableState

// Small writers that the screens' result handlers call on their state holders.

internal fun setBusy(busy: MutableState<Boolean>, value: Boolean) {
    busy.value = value
}

internal fun setMessage(message: MutableState<String>, value: String) {
    message.value = value
}

internal fun setSamsungConnected(samsungConnected: MutableState<Boolean>, value: Boolean) {
    samsungConnected.value = value
}
