/*
 * Asks the view model to sync the best available source now and shows the result message as a
 * toast.
 */
package app.alvovel.ui

import android.content.Context

internal class AppRootSyncSourceAction(
    private val viewModel: AppViewModel,
    private val context: Context,
) : Function0<Unit> {
    operator override fun invoke() {
        viewModel.syncBestAvailableSourceNow(onResult = AppRootSyncToastCallback(context))
    }
}
