package app.alvovel.ui

/** Hands an export's result message to the caller's callback. */
suspend fun deliverMessage(onResult: (String) -> Unit, msg: String) {
    // The callback runs on whatever dispatcher the caller is using.
    onResult(msg)
}
