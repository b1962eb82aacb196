/*
 * Models the four outcomes of a provider access request as a sealed set, so a `when` over them
 * needs no else branch.
 */
package app.alvovel.ingest

/** Outcome of asking a provider for access; only Unavailable and Failed carry a reason. */
sealed class ConnectorResult {
    data object Connected : ConnectorResult()
    data object NeedsUserAuthorization : ConnectorResult()
    data class Unavailable(val reason: String) : ConnectorResult()
    data class Failed(val reason: String) : ConnectorResult()
}
