package app.alvovel.ui

/** Day labels for the Today hero's header and content. */
data class HomeDayContext(
    val label: String,
    val recoveryTime: String,
    val movementTime: String,
    val loadTime: String,
) {
    /**
     * Only the exact label "Today" reports live strap state; any other label is treated as a past
     * day.
     */
    fun heroStatus(connected: Boolean, verdict: String): String = if (label == "Today") {
        if (connected) "Strap connected · $verdict" else "Using last synced day · $verdict"
    } else {
        "Viewing $label · $verdict"
    }
}
