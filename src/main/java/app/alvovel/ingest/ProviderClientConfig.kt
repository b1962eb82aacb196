/*
 * Maps providers to a client id and to a setup status for display. setupStatus checks the
 * special-cased ids first, then broker OAuth, then plain OAuth with a client id, then Apple Health
 * and partner auth models. The first matching branch wins.
 */
package app.alvovel.ingest

object ProviderClientConfig {

    fun clientId(provider: ProviderId): String? = when (provider) {
        // ifBlank turns a blank literal into null, so isConfigured becomes true only once a
        // non-blank id is placed here; HEALTH_CONNECT and APPLE_HEALTH return null outright.
        ProviderId.GOOGLE_HEALTH_FITBIT -> "".ifBlank { null }
        ProviderId.HEALTH_CONNECT -> null
        ProviderId.GARMIN -> "".ifBlank { null }
        ProviderId.OURA -> "".ifBlank { null }
        ProviderId.APPLE_HEALTH -> null
        ProviderId.POLAR -> "".ifBlank { null }
        ProviderId.WITHINGS -> "".ifBlank { null }
        ProviderId.SAMSUNG_HEALTH -> "".ifBlank { null }
        ProviderId.WHOOP_OFFICIAL -> "".ifBlank { null }
    }

    fun isConfigured(provider: ProviderId): Boolean {
        return clientId(provider) != null
    }

    fun setupStatus(provider: ProviderDescriptor): ProviderSetupStatus = when {
        provider.id == ProviderId.HEALTH_CONNECT -> ProviderSetupStatus.Ready("Android permission")
        // Samsung Health Data SDK is bundled, but the adapter is not yet wired up.
        provider.id == ProviderId.SAMSUNG_HEALTH ->
            ProviderSetupStatus.Configured("SDK bundled; adapter next")
        provider.id == ProviderId.SAMSUNG_HEALTH ->
            ProviderSetupStatus.SdkRequired("Licensed SDK AAR required")
        // Broker checks come before the client-id checks, so a broker OAuth provider never gets
        // NeedsClientId. The Google Health entry lands either here or on PartnerGated, depending
        // on ProviderBrokerConfig.
        provider.oauth?.requiresBackendBroker == true && ProviderBrokerConfig.isConfigured(provider.id) ->
            ProviderSetupStatus.Configured("Alvovel connector configured")
        provider.oauth?.requiresBackendBroker == true ->
            ProviderSetupStatus.PartnerGated("Needs Alvovel connector")
        provider.oauth != null && isConfigured(provider.id) ->
            ProviderSetupStatus.Configured("Client ID set")
        provider.oauth != null -> ProviderSetupStatus.NeedsClientId("Needs client ID")
        provider.id == ProviderId.APPLE_HEALTH ->
            ProviderSetupStatus.BridgeRequired("Needs iOS bridge/export")
        provider.authModel.contains("partner", ignoreCase = true) ->
            ProviderSetupStatus.PartnerGated("Partner approval")
        else -> ProviderSetupStatus.Planned("Planned")
    }
}
