/*
 * One parsed sign-in redirect for a provider.
 */
package app.alvovel.ingest

data class ProviderOAuthCallback(
    val provider: ProviderId,
    val code: String? = null,
    val state: String? = null,
    val error: String? = null,
    val errorDescription: String? = null,
    val brokerStatus: String? = null,
    val brokerMessage: String? = null,
    val rawUri: String,
) {
    /**
     * Code "abc" with error "access_denied" is false; brokerStatus "connected" with no code is
     * true.
     */
    val isSuccess: Boolean
        get() = (!code.isNullOrBlank() || brokerStatus == "connected") && error.isNullOrBlank()
}
