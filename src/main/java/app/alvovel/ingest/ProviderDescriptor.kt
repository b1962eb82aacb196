/*
 * Describes one provider without change; oauth is null for non-OAuth providers, and
 * requiresCloudOAuth and setupStatus branch on that.
 */
package app.alvovel.ingest

data class ProviderDescriptor(
    val id: ProviderId,
    val displayName: String,
    val sourceId: String,
    val status: ProviderStatus,
    val authModel: String,
    val capabilities: Set<ProviderCapability>,
    val oauth: OAuthProviderConfig? = null,
    val note: String? = null,
)
