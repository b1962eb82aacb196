package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.alvovel.billing.PremiumAccess

// NavHost destinations for the bottom tabs; inside a destination the lifecycle owner is its entry.

@Composable
internal fun AnimatedContentScope.WorkoutsDestination(viewModel: AppViewModel, nav: NavHostController) {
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
    TrendsScreenContent(viewModel, premiumAccess, nav)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.CoachDestination(viewModel: AppViewModel) {
    AppRootCoachContent(viewModel)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.IntervalsDestination(viewModel: AppViewModel) {
    AppRootIntervalsContent(viewModel)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}
