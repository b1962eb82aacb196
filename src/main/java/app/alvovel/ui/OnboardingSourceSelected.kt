/*
 * Handles picking a data source in onboarding. The chosen id is always stored, and then, outside
 * preview mode, the matching source's connection type decides which setup flow starts. Google
 * Health follows the same three-way choice as the standalone Google Health action. Health Connect
 * and Samsung each start their own flow, and NONE only records the pick.
 */
package app.alvovel.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import app.alvovel.ingest.ProviderBrokerStatusStore
import app.alvovel.ingest.ProviderId
import app.alvovel.ingest.SamsungHealthConnector
import kotlinx.coroutines.CoroutineScope

internal class OnboardingSourceSelected(
    private val previewMode: Boolean,
    private val context: Context,
    private val googleHealthBrokerConfigured: Boolean,
    private val selectedSourceId: MutableState<String>,
    private val viewModel: AppViewModel,
    private val providerStatus: MutableState<ProviderSetupStatus>,
    private val hcStatus: MutableState<HealthConnectSetupStatus>,
    private val healthConnectAvailable: Boolean,
    private val scope: CoroutineScope,
    private val hcPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    private val samsungStatus: MutableState<ProviderSetupStatus>,
    private val samsungConnector: SamsungHealthConnector,
) : (String) -> Unit {
    override fun invoke(sourceId: String) {
        // Stored before the preview check, so the selection is kept even in preview mode.
        selectedSourceId.value = sourceId
        if (previewMode) return
        // An id that matches no known source ends the call once it is recorded; if ids repeat, the
        // first match wins.
        val source = AlvovelOnboardingSource.all.firstOrNull { it.id == sourceId } ?: return
        when (source.connection) {
            // A stored broker connection wins over OAuth. Without a configured broker, the failure
            // is recorded and Health Connect is tried as a fallback.
            SourceConnection.GOOGLE_HEALTH ->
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
                    providerStatus.value = ProviderSetupStatus.Failed("Google Health connector is not configured in this build.")
                    startHealthConnect(healthConnectAvailable, context, scope, hcStatus, hcPermissionLauncher, viewModel)
                }
            SourceConnection.HEALTH_CONNECT ->
                startHealthConnect(healthConnectAvailable, context, scope, hcStatus, hcPermissionLauncher, viewModel)
            SourceConnection.SAMSUNG ->
                connectSamsungHealth(scope, samsungStatus, samsungConnector, context, viewModel)
            // Sources with no connection only keep the selection.
            SourceConnection.NONE -> Unit
        }
    }
}
