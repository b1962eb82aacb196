/*
 * Turns the signed-in cloud account's email and the Play and Cloud entitlement flags into one
 * tier, then answers premium and feature checks from that tier alone.
 */
package app.alvovel.billing

import android.content.Context
import app.alvovel.cloud.AlvovelCloudAccount
import java.util.Locale

/** Resolved premium state. Founder accounts are always premium without Cloud or Play entitlement. */
data class PremiumAccess(
    val tier: PremiumTier,
    val accountEmail: String?,
    val expiresAt: String? = null,
) {
    val isPremium: Boolean get() = tier != PremiumTier.FREE

    /**
     * The feature argument is not read: any non-FREE tier grants every feature.
     */
    fun includes(feature: PremiumFeature): Boolean = when (tier) {
        PremiumTier.FREE -> false
        PremiumTier.SUBSCRIBER, PremiumTier.FOUNDER -> true
    }

    companion object {
        const val FOUNDER_EMAIL = "founder@alvovel.example"

        fun resolve(
            context: Context,
            hasActivePlaySubscription: Boolean,
            hasActiveCloudEntitlement: Boolean = false,
            cloudExpiresAt: String? = null,
        ): PremiumAccess {
            // Lowercasing with Locale.ROOT keeps the founder match independent of device language.
            // The email is null when no account is signed in.
            val email = AlvovelCloudAccount.current(context)?.email?.trim()?.lowercase(Locale.ROOT)
            // The founder check runs first, so a founder with a subscription still resolves to
            // FOUNDER.
            val tier = when {
                isFounderEmail(email) -> PremiumTier.FOUNDER
                hasActiveCloudEntitlement || hasActivePlaySubscription -> PremiumTier.SUBSCRIBER
                else -> PremiumTier.FREE
            }
            return PremiumAccess(tier, email, cloudExpiresAt)
        }

        /**
         * Normalizes again so raw input also matches. Null gives false.
         */
        internal fun isFounderEmail(email: String?): Boolean =
            email?.trim()?.lowercase(Locale.ROOT) == FOUNDER_EMAIL
    }
}
