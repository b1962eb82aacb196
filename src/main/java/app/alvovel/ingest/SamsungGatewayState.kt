/*
 * Models the three gateway states; only Unavailable carries a reason string.
 */
package app.alvovel.ingest

sealed class SamsungGatewayState {
    data object Ready : SamsungGatewayState()
    data object AuthorizationRequired : SamsungGatewayState()
    data class Unavailable(val reason: String) : SamsungGatewayState()
}
