/*
 * Callback that asks the billing manager to refresh; the gates receive it as onRefreshBilling.
 */
package app.alvovel.ui

import app.alvovel.billing.AlvovelBillingManager

class RefreshBillingAction(private val billingManager: AlvovelBillingManager) : () -> Unit {
    override fun invoke() { billingManager.refresh() }
}
