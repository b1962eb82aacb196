package app.alvovel.ui

/** No-op placeholder lambda. */
internal object SettingsScreenNoOpAction2 : () -> Unit {
    /**
     * Does nothing and returns Unit, so it can fill a required callback slot.
     */
    override fun invoke() = Unit
}
