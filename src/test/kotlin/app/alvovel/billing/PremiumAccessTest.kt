/*
 * Checks how PremiumAccess.resolve maps its two flags to a tier. A new AlvovelBillingManager
 * reports no active subscription, which leaves the tier at FREE. Either an active Play
 * subscription or a cloud entitlement gives SUBSCRIBER.
 */
package app.alvovel.billing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PremiumAccessTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun withoutPurchaseOrAccountThePremiumGateStaysClosed() {
        val billing = AlvovelBillingManager(app)
        val access = PremiumAccess.resolve(app, hasActivePlaySubscription = billing.state.value.active)
        assertEquals(PremiumTier.FREE, access.tier)
        assertFalse(access.isPremium)
        // While the gate is closed, no PremiumFeature value is included.
        assertFalse(PremiumFeature.values().any(access::includes))
    }

    @Test
    fun anActiveSubscriptionOrCloudEntitlementOpensIt() {
        assertEquals(PremiumTier.SUBSCRIBER, PremiumAccess.resolve(app, hasActivePlaySubscription = true).tier)
        assertEquals(PremiumTier.SUBSCRIBER, PremiumAccess.resolve(app, false, hasActiveCloudEntitlement = true).tier)
    }
}
