package app.alvovel.ui

/**
 * Callback that forwards a context change to the view model.
 */
internal class AppRootNotifyContextChanged(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.notifyContextChanged()
    }
}
