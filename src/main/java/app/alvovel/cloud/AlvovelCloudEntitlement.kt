/*
 * Immutable entitlement record: an active flag, a tier, and an optional source and expiry string.
 */
package app.alvovel.cloud

data class AlvovelCloudEntitlement(
    val active: Boolean,
    val tier: String,
    val source: String?,
    val expiresAt: String?
)
