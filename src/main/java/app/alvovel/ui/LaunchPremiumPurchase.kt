/*
 * Binds a context and a billing manager into a callback. The callback starts a purchase flow for
 * whatever product id the caller supplies.
 */
package app.alvovel.ui

import android.content.Context
import app.alvovel.billing.AlvovelBillingManager

class LaunchPremiumPurchase(private val context: Context, private val billingManager: AlvovelBillingManager) : (String) -> Unit {
    override fun invoke(productId: String) { launchPremiumPurchase(context, billingManager, productId) }
}
