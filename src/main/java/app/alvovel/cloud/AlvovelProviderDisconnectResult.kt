/*
 * Pairs prior connection state with a nullable upstream-revocation outcome.
 */
package app.alvovel.cloud

data class AlvovelProviderDisconnectResult(
    val wasConnected: Boolean,
    val upstreamRevoked: Boolean?,
)
