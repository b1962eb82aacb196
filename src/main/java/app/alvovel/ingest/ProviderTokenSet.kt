/*
 * Holds one provider's OAuth token response; only the access token is required.
 */
package app.alvovel.ingest

data class ProviderTokenSet(
    val accessToken: String,
    val refreshToken: String? = null,
    val expiresAtEpochSec: Long? = null,
    val scope: String? = null,
    val tokenType: String? = "Bearer",
)
