package app.alvovel.analytics

/** What the tracker returns after folding a metric: the current state plus the UI fields */
data class BaselineState(
    val baseline: Double,
    val spread: Double,
    val nValid: Int,
    val nightsSinceUpdate: Int,
    val status: BaselineStatus,
) {
    val trusted: Boolean get() = status == BaselineStatus.TRUSTED
    /**
     * Calibrating and stale states are not usable; trusted is a subset of usable.
     */
    val usable: Boolean get() = status == BaselineStatus.PROVISIONAL || status == BaselineStatus.TRUSTED
}
