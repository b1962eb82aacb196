/*
 * Renders the personal lab route through a premium feature gate, giving it the current billing
 * state, a purchase launcher, a billing refresh and the experiments screen as its content.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import app.alvovel.billing.BillingState
import app.alvovel.billing.AlvovelBillingManager
import app.alvovel.billing.PremiumAccess
import app.alvovel.billing.PremiumFeature

internal class PersonalLabGateContent(
    private val premiumAccess: PremiumAccess,
    private val billingManager: AlvovelBillingManager,
    private val billingState: State<BillingState>,
    private val context: Context,
    private val viewModel: AppViewModel,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // Reading the state's value during composition makes this content recompose when billing
        // changes.
        val billing = billingState.value
        PremiumFeatureGate(premiumAccess = premiumAccess, feature = PremiumFeature.PERSONAL_LAB, billingState = billing, onSubscribe = { productId ->
            launchPremiumPurchase(context, billingManager, productId)
        }, onRefreshBilling = { billingManager.refresh() }) {
            ExperimentsScreen(viewModel)
        }
    }
}
