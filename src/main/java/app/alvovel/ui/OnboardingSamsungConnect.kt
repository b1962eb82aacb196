/*
 * Binds the Samsung Health connect action to its captured scope, status, connector, context and
 * view model, so the screen can pass a no-argument callback that runs connectSamsungHealth.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.alvovel.ingest.SamsungHealthConnector
import kotlinx.coroutines.CoroutineScope

internal class OnboardingSamsungConnect(
    private val scope: CoroutineScope,
    private val samsungStatus: MutableState<ProviderSetupStatus>,
    private val samsungConnector: SamsungHealthConnector,
    private val context: Context,
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        connectSamsungHealth(scope, samsungStatus, samsungConnector, context, viewModel)
    }
}
