package app.alvovel.ui

/** Default callback: no-op. */
private object NoOpActionOne : () -> Unit {
    /**
     * Returns Unit so callers can pass it where an action is optional.
     */
    override fun invoke() = Unit
}
