/*
 * Bottom-tab NavHost destinations. Each one is a thin AnimatedContentScope extension. It builds
 * its screen's content from the arguments the NavHost call site passes, usually the shared
 * AppViewModel and NavHostController. It then invokes that content with this scope and the
 * back-stack entry taken from LocalLifecycleOwner. The destinations keep no state of their own,
 * and each forwards its arguments unchanged. Adding a tab means writing one more wrapper of the
 * same shape.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.alvovel.billing.AlvovelBillingManager
import app.alvovel.billing.BillingState
import app.alvovel.billing.PremiumAccess

// NavHost destinations for the bottom tabs; inside a destination the lifecycle owner is its entry.

@Composable
internal fun AnimatedContentScope.WorkoutsDestination(viewModel: AppViewModel, nav: NavHostController) {
    // The cast to NavBackStackEntry throws ClassCastException if this runs outside a NavHost
    // destination, where the lifecycle owner is something else; the same holds for every
    // destination here.
    WorkoutsContent(viewModel, nav)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.SleepDestination(viewModel: AppViewModel, nav: NavHostController) {
    AppRootSleepContent(viewModel, nav)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.VitalSignsDestination(viewModel: AppViewModel, nav: NavHostController) {
    VitalSignsContent(viewModel, nav)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.VitalSignsDetailDestination(viewModel: AppViewModel, nav: NavHostController) {
    VitalDetailContent(viewModel, nav)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.TrendsDestination(viewModel: AppViewModel, premiumAccess: PremiumAccess, nav: NavHostController) {
    // Trends is the one tab here that takes premiumAccess alongside the view model and nav.
    TrendsScreenContent(viewModel, premiumAccess, nav)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.PremiumDestination(premiumAccess: PremiumAccess, billingManager: AlvovelBillingManager, billingState: State<BillingState>, context: Context) {
    // Premium gets only the billing objects and context; it receives no view model or
    // NavHostController.
    PremiumRouteContent(premiumAccess, billingManager, billingState, context)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.LabsDestination(premiumAccess: PremiumAccess, billingManager: AlvovelBillingManager, billingState: State<BillingState>, context: Context, viewModel: AppViewModel) {
    // The billing arguments go straight to AdvancedPerformanceGate; this wrapper reads none of
    // them.
    AdvancedPerformanceGate(premiumAccess, billingManager, billingState, context, viewModel)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.DataSourcesDestination(viewModel: AppViewModel, nav: NavHostController) {
    DataSourcesContent(viewModel, nav)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.TransformationDestination(viewModel: AppViewModel, nav: NavHostController, quickInitialMode: MutableState<QuickCaptureMode>, showQuickSheet: MutableState<Boolean>) {
    // The MutableState holders are passed rather than their values, so TransformationContent can
    // write the quick-capture mode and the sheet flag. Whoever owns the holders sees those writes.
    TransformationContent(viewModel, nav, quickInitialMode, showQuickSheet)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.StrengthDestination(viewModel: AppViewModel) {
    StrengthContent(viewModel)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.NutritionDestination(viewModel: AppViewModel, nutritionQuickAddRequest: androidx.compose.runtime.MutableIntState) {
    // The MutableIntState is passed as a holder, so writes to the quick-add request made by either
    // side are seen by the other.
    NutritionContent(viewModel, nutritionQuickAddRequest)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.SmartAlarmDestination(viewModel: AppViewModel) {
    SmartAlarmContent(viewModel)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.CoachDestination(viewModel: AppViewModel) {
    AppRootCoachContent(viewModel)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.IntervalsDestination(viewModel: AppViewModel) {
    AppRootIntervalsContent(viewModel)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}
