/*
 * Picks how the Google Health step connects when tapped. An already connected broker link gets a
 * cloud sync, a configured broker starts OAuth, and otherwise the step records a failure and falls
 * back to Health Connect. The choice is made again on every call from the stored broker status.
 */
package app.alvovel.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import app.alvovel.ingest.ProviderBrokerStatusStore
import app.alvovel.ingest.ProviderId
import kotlinx.coroutines.CoroutineScope

internal class OnboardingGoogleHealthConnect(
    private val context: Context,
    private val googleHealthBrokerConfigured: Boolean,
    private val viewModel: AppViewModel,
    private val providerStatus: MutableState<ProviderSetupStatus>,
    private val hcStatus: MutableState<HealthConnectSetupStatus>,
    private val healthConnectAvailable: Boolean,
    private val scope: CoroutineScope,
    private val hcPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Checked first, so a stored connection skips OAuth even when the broker is configured.
        if (ProviderBrokerStatusStore.isConnected(context, ProviderId.GOOGLE_HEALTH_FITBIT)) {
            syncGoogleHealthCloud(
                viewModel,
                providerStatus,
                context,
                hcStatus,
                healthConnectAvailable,
                scope,
                hcPermissionLauncher,
            )
        } else if (googleHealthBrokerConfigured) {
            startGoogleHealthOAuth(scope, providerStatus, context)
        } else {
            // The failure status is set before the fallback starts, so providerStatus reports the
            // missing connector while hcStatus follows the Health Connect setup.
            providerStatus.value = ProviderSetupStatus.Failed("Google Health connector is not configured in this build.")
            startHealthConnect(healthConnectAvailable, context, scope, hcStatus, hcPermissionLauncher, viewModel)
        }
    }
}
