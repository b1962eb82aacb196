/*
 * Pending sign-in state and code verifier, with creation time in epoch seconds.
 */
package app.alvovel.ingest

data class ProviderOAuthSession(
    val state: String,
    val codeVerifier: String,
    val createdAtEpochSec: Long,
)
