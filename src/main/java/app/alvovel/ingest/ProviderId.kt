/*
 * Identifies each provider; ProviderClientConfig.clientId's exhaustive when must cover every
 * value.
 */
package app.alvovel.ingest

enum class ProviderId {
    HEALTH_CONNECT,
    GOOGLE_HEALTH_FITBIT,
    GARMIN,
    OURA,
    APPLE_HEALTH,
    POLAR,
    WITHINGS,
    SAMSUNG_HEALTH,
    WHOOP_OFFICIAL,
}
