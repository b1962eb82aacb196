/*
 * Works like TrialBuyAction: a no-argument callback that passes plan.basePlanId to onBuy.
 */
package app.alvovel.ui

import app.alvovel.billing.PremiumPlanOption

internal class MonthlyBuyAction(
    private val onBuy: (String) -> Unit,
    private val plan: PremiumPlanOption
) : () -> Unit {
    override fun invoke() {
        onBuy(plan.basePlanId)
    }
}
