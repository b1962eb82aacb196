/*
 * Builds broker request URLs per provider. brokerUrl holds a fixed address for
 * GOOGLE_HEALTH_FITBIT only and an empty string for every other provider. It returns that value
 * only when SecureEndpointPolicy.isSecureRemoteEndpoint accepts it. isConfigured, syncUrl and
 * statusUrl all go through brokerUrl, so a rejected address makes them return false or null.
 */
package app.alvovel.ingest

import android.net.Uri
import app.alvovel.security.SecureEndpointPolicy

/**
 * Broker endpoints for providers that connect through a backend broker. A provider without a
 * secure remote broker URL is not configured.
 */
object ProviderBrokerConfig {

    fun brokerUrl(provider: ProviderId): String? {
        val rawBrokerUrl = when (provider) {
            ProviderId.GOOGLE_HEALTH_FITBIT -> "https://broker.example/connect/google-health"
            else -> ""
        }.trim()
        if (!SecureEndpointPolicy.isSecureRemoteEndpoint(rawBrokerUrl)) return null
        return rawBrokerUrl
    }

    fun isConfigured(provider: ProviderId): Boolean = brokerUrl(provider) != null

    fun syncUrl(provider: ProviderId, installationId: String, days: Int): String? {
        val rawBrokerUrl = brokerUrl(provider) ?: return null
        return Uri.parse(rawBrokerUrl).buildUpon()
            .appendQueryParameter("provider", providerSlug(provider))
            .appendQueryParameter("action", "sync")
            .appendQueryParameter("installation_id", installationId)
            .appendQueryParameter("days", days.coerceIn(1, 45).toString())
            .build()
            .toString()
    }

    fun statusUrl(provider: ProviderId, installationId: String): String? {
        val rawBrokerUrl = brokerUrl(provider) ?: return null
        return Uri.parse(rawBrokerUrl).buildUpon()
            .appendQueryParameter("provider", providerSlug(provider))
            .appendQueryParameter("action", "status")
            .appendQueryParameter("installation_id", installationId)
            .build()
            .toString()
    }

    /**
     * The when has no else branch, so it must list every ProviderId; a new enum value will not
     * compile until it gets a slug here.
     */
    private fun providerSlug(provider: ProviderId): String = when (provider) {
        ProviderId.GOOGLE_HEALTH_FITBIT -> "google-health"
        ProviderId.HEALTH_CONNECT -> "health-connect"
        ProviderId.GARMIN -> "garmin"
        ProviderId.OURA -> "oura"
        ProviderId.APPLE_HEALTH -> "apple-health"
        ProviderId.POLAR -> "polar"
        ProviderId.WITHINGS -> "withings"
        ProviderId.SAMSUNG_HEALTH -> "samsung-health"
        ProviderId.WHOOP_OFFICIAL -> "whoop-official"
    }
}
