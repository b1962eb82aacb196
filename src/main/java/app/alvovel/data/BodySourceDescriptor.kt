/*
 * Immutable catalog entry: id, display label, tier, launch-safety flag and description.
 */
package app.alvovel.data

data class BodySourceDescriptor(
    val id: String,
    val displayName: String,
    val tier: BodySourceTier,
    val publicLaunchSafe: Boolean,
    val description: String
)
