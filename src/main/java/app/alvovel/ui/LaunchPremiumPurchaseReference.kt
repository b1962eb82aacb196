/*
 * Turns a one-argument product id callback into a premium purchase launch.
 */
package app.alvovel.ui

import android.content.Context
import app.alvovel.billing.AlvovelBillingManager

internal class LaunchPremiumPurchaseReference(
    private val context: Context,
    private val billingManager: AlvovelBillingManager,
) : Function1<String, Unit> {
    /**
     * Each call reuses the context and billing manager captured at construction.
     */
    override fun invoke(productId: String) {
        launchPremiumPurchase(
            context = context,
            manager = billingManager,
            productId = productId,
        )
    }
}
