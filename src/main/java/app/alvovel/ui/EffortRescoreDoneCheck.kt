package app.alvovel.ui

/**
 * Whether the Effort re-score has already been marked done in the app prefs.
 */
internal class EffortRescoreDoneCheck(private val viewModel: AppViewModel) : () -> Boolean {
    /**
     * Reads prefs on each call, so a later setter call is seen without rebuilding this object.
     */
    override fun invoke(): Boolean = AlvovelPrefs.effortRescoreDone(viewModel.appContext)
}
