/*
 * Route content that renders PremiumScreen from the held access and the current billing state,
 * passing purchase taps with the chosen plan to launchPremiumPurchase along with the context and
 * billing manager, and restore taps to the billing manager's refresh.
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

internal class PremiumRouteContent(
    private val premiumAccess: PremiumAccess,
    private val billingManager: AlvovelBillingManager,
    private val billingState: State<BillingState>,
    private val context: Context,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        PremiumScreen(
            access = premiumAccess,
            billingState = billingState.value,
            onPurchase = { plan ->
                launchPremiumPurchase(context, billingManager, plan)
            },
            onRestore = billingManager::refresh,
        )
    }
}
