/*
 * Wires the drill-in routes into a NavHost. Each function is an AnimatedContentScope extension
 * that builds its screen's content from the dependencies it is given. It then invokes that content
 * with the current scope and the back-stack entry read from LocalLifecycleOwner. The result has
 * the (scope, entry) shape of a NavHost destination body, so the call site only forwards
 * arguments.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.alvovel.billing.AlvovelBillingManager
import app.alvovel.billing.BillingState
import app.alvovel.billing.PremiumAccess

// NavHost destinations for the drill-in routes; inside a destination the lifecycle owner is its entry.

@Composable
internal fun AnimatedContentScope.ConnectDeviceDestination(viewModel: AppViewModel) {
    // The cast throws ClassCastException wherever the lifecycle owner is not a back-stack entry,
    // so these functions work only inside a NavHost destination.
    AppRootProviderContent(viewModel)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.IntelligenceDestination(premiumAccess: PremiumAccess, billingManager: AlvovelBillingManager, billingState: State<BillingState>, context: Context, viewModel: AppViewModel) {
    // The billing arguments and context are passed on unchanged; this wrapper reads none of them.
    AlvovelIntelligenceGate(premiumAccess, billingManager, billingState, context, viewModel)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.ExperimentsDestination(premiumAccess: PremiumAccess, billingManager: AlvovelBillingManager, billingState: State<BillingState>, context: Context, viewModel: AppViewModel) {
    PersonalLabGateContent(premiumAccess, billingManager, billingState, context, viewModel)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.DiagnosticsDestination(showOwnerTools: Boolean, viewModel: AppViewModel, nav: NavHostController) {
    // showOwnerTools is passed on as given; this wrapper shows the route whatever its value.
    OwnerToolsRouteContent(showOwnerTools, viewModel, nav)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}
