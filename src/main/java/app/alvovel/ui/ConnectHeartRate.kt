/*
 * Invoking this calls connectLiveHeartRate on the held view model, with no arguments and no
 * result.
 */
package app.alvovel.ui

private class ConnectHeartRate(
    private val viewModel: app.alvovel.ui.AppViewModel,
) : () -> Unit {
    override fun invoke() {
                                        viewModel.connectLiveHeartRate()
                                    }
}
