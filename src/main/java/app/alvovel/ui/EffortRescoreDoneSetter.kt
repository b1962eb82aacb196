package app.alvovel.ui

/** Mark the Effort re-score as done. */
internal class EffortRescoreDoneSetter(private val viewModel: AppViewModel) : () -> Unit {
    /**
     * Sets the done flag only; nothing here clears it again.
     */
    override fun invoke() {
        AlvovelPrefs.setEffortRescoreDone(viewModel.appContext)
    }
}
