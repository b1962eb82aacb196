/*
 * Holds the fixed list of provider descriptors that other ingest code reads for names, source ids,
 * readiness, auth model, OAuth settings and capability sets. Health Connect is the one READY entry
 * and needs only Android permissions. Google Health is the one entry with an OAuth config and goes
 * through the backend connector. Samsung Health relies on its SDK permission. publicProviders
 * exposes the list, and publicProviderIds names the same three ids.
 */
package app.alvovel.ingest

object ProviderCatalog {
    /**
     * Only the Google Health entry sets oauth, so requiresCloudOAuth is true for it alone. Because
     * it sets requiresBackendBroker = true, ProviderClientConfig.setupStatus gives it Configured
     * when ProviderBrokerConfig reports the id as configured, and PartnerGated otherwise. Its
     * authorization params ask Google for offline access (a refresh token), incremental scope
     * grants and a forced consent screen. PKCE is enabled, and per its note the client secret
     * stays with the connector, not the APK.
     */
    val providers: List<ProviderDescriptor> = listOf(
        ProviderDescriptor(
            id = ProviderId.HEALTH_CONNECT,
            displayName = "Health Connect",
            sourceId = "health-connect",
            status = ProviderStatus.READY,
            authModel = "Android permission",
            capabilities = setOf(
                ProviderCapability.DAILY_VITALS,
                ProviderCapability.RAW_HEART_RATE,
                ProviderCapability.HRV,
                ProviderCapability.SLEEP,
                ProviderCapability.SLEEP_STAGES,
                ProviderCapability.BLOOD_OXYGEN,
                ProviderCapability.RESPIRATION,
                ProviderCapability.SKIN_TEMPERATURE,
                ProviderCapability.STEPS,
                ProviderCapability.WORKOUTS,
                ProviderCapability.VO2_MAX,
                ProviderCapability.BODY_WEIGHT,
            ),
            note = "Working Android hub. No provider cloud account required.",
        ),
        ProviderDescriptor(
            id = ProviderId.GOOGLE_HEALTH_FITBIT,
            displayName = "Google Health API",
            sourceId = "google-health-fitbit",
            status = ProviderStatus.NEXT,
            authModel = "Alvovel connector OAuth",
            oauth = OAuthProviderConfig(
                authorizationEndpoint = "https://accounts.google.com/o/oauth2/v2/auth",
                tokenEndpoint = "https://oauth2.googleapis.com/token",
                redirectUri = "app.alvovel:/oauth/google-health",
                scopes = listOf(
                    "https://www.googleapis.com/auth/googlehealth.profile.readonly",
                    "https://www.googleapis.com/auth/googlehealth.sleep.readonly",
                    "https://www.googleapis.com/auth/googlehealth.health_metrics_and_measurements.readonly",
                    "https://www.googleapis.com/auth/googlehealth.activity_and_fitness.readonly",
                ),
                docsUrl = "https://developers.google.com/health",
                authorizationParams = mapOf(
                    "access_type" to "offline",
                    "include_granted_scopes" to "true",
                    "prompt" to "consent",
                ),
                usesPkce = true,
                requiresBackendBroker = true,
                setupUrl = "https://console.cloud.google.com/apis/credentials",
            ),
            capabilities = setOf(
                ProviderCapability.DAILY_VITALS,
                ProviderCapability.RAW_HEART_RATE,
                ProviderCapability.HRV,
                ProviderCapability.SLEEP,
                ProviderCapability.SLEEP_STAGES,
                ProviderCapability.BLOOD_OXYGEN,
                ProviderCapability.RESPIRATION,
                ProviderCapability.SKIN_TEMPERATURE,
                ProviderCapability.STEPS,
                ProviderCapability.WORKOUTS,
                ProviderCapability.BODY_WEIGHT,
                ProviderCapability.DEVICE_BATTERY,
            ),
            note = "Official cloud path for Fitbit and Pixel Watch account data. Alvovel uses its Google Health connector so refresh tokens and the Google client secret stay out of the Android APK. Health Connect remains the local Android fallback.",
        ),
        ProviderDescriptor(
            id = ProviderId.SAMSUNG_HEALTH,
            displayName = "Samsung Health",
            sourceId = "samsung-health",
            status = ProviderStatus.NEXT,
            authModel = "Samsung Health Data SDK permission",
            capabilities = setOf(
                ProviderCapability.DAILY_VITALS,
                ProviderCapability.RAW_HEART_RATE,
                ProviderCapability.HRV,
                ProviderCapability.SLEEP,
                ProviderCapability.SLEEP_STAGES,
                ProviderCapability.BLOOD_OXYGEN,
                ProviderCapability.RESPIRATION,
                ProviderCapability.SKIN_TEMPERATURE,
                ProviderCapability.STEPS,
                ProviderCapability.WORKOUTS,
                ProviderCapability.BODY_WEIGHT,
            ),
            note = "Direct Android path uses Samsung Health Data SDK; Health Connect remains the fallback. Do not mark connected until SDK permissions and canonical imports pass on-device tests.",
        ),
    )

    /**
     * Holds exactly the ids that providers describes. GARMIN, OURA, APPLE_HEALTH, POLAR, WITHINGS
     * and WHOOP_OFFICIAL have client-config branches but no descriptor here.
     */
    val publicProviderIds = setOf(
        ProviderId.HEALTH_CONNECT,
        ProviderId.GOOGLE_HEALTH_FITBIT,
        ProviderId.SAMSUNG_HEALTH,
    )

    /**
     * A computed getter that returns providers itself on every read, unfiltered, so callers see
     * the same three entries in the same order.
     */
    val publicProviders: List<ProviderDescriptor> get() = providers
}
