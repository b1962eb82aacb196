/*
 * Wraps the billing manager's refresh call as a no-argument function object.
 */
package app.alvovel.ui

import app.alvovel.billing.AlvovelBillingManager

internal class BillingRefreshReference(
    private val billingManager: AlvovelBillingManager,
) : Function0<Unit> {
    override fun invoke() {
        billingManager.refresh()
    }
}
