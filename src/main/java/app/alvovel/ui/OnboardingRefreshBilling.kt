/*
 * Forwards the onboarding refresh action to the billing manager's refresh.
 */
package app.alvovel.ui

import app.alvovel.billing.AlvovelBillingManager

internal class OnboardingRefreshBilling(
    private val billingManager: AlvovelBillingManager,
) : () -> Unit {
    override fun invoke() {
        billingManager.refresh()
    }
}
