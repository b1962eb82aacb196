/*
 * Does the same job as the advanced performance gate, but for the ALVOVEL_INTELLIGENCE feature,
 * with the Intelligence screen as the gated content. The gate gets a snapshot of billing state and
 * callbacks to start a purchase or refresh billing. It gets the screen only as a composable lambda
 * to render.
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

/**
 * Navigation destination body that shows the Intelligence screen only behind the
 * ALVOVEL_INTELLIGENCE premium gate.
 */
class AlvovelIntelligenceGate(
    private val premiumAccess: PremiumAccess,
    private val billingManager: AlvovelBillingManager,
    private val billingState: State<BillingState>,
    private val context: Context,
    private val viewModel: AppViewModel
) {
    @Composable operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // The screen is passed as an IntelligenceScreenContent object, so it is not composed here.
        // PremiumFeatureGate decides whether that lambda runs.
        PremiumFeatureGate(
            premiumAccess = premiumAccess,
            feature = PremiumFeature.ALVOVEL_INTELLIGENCE,
            billingState = billingState.value,
            onSubscribe = LaunchPremiumPurchase(context, billingManager),
            onRefreshBilling = RefreshBillingAction(billingManager),
            content = IntelligenceScreenContent(viewModel)
        )
    }
}
