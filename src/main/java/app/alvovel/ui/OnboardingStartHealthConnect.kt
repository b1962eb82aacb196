/*
 * Wraps startHealthConnect as a no-argument callback, passing the captured availability flag,
 * context, scope, status state, permission launcher and view model through unchanged, so each call
 * starts Health Connect setup with the same inputs.
 */
package app.alvovel.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class OnboardingStartHealthConnect(
    private val healthConnectAvailable: Boolean,
    private val context: Context,
    private val scope: CoroutineScope,
    private val hcStatus: MutableState<HealthConnectSetupStatus>,
    private val hcPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        startHealthConnect(healthConnectAvailable, context, scope, hcStatus, hcPermissionLauncher, viewModel)
    }
}
