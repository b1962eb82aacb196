package app.alvovel.ingest

/** OAuth endpoints, scopes and flags for a provider. */
data class OAuthProviderConfig(
    val authorizationEndpoint: String,
    val tokenEndpoint: String,
    val redirectUri: String,
    val scopes: List<String>,
    val docsUrl: String,
    val usesPkce: Boolean = true,
    val authorizationParams: Map<String, String> = emptyMap(),
    val requiresPartnerApproval: Boolean = false,
    val requiresBackendBroker: Boolean = false,
    val setupUrl: String? = null,
)
