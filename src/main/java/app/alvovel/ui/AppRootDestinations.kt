package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.alvovel.billing.PremiumAccess
import app.alvovel.ble.LiveState
import app.alvovel.update.UpdateCheck

// The NavHost destinations: each shows its route's content adapter with the entry it runs in.

/** Inside a NavHost destination the lifecycle owner is the destination's back-stack entry. */
@Composable
private fun currentEntry(): NavBackStackEntry = LocalLifecycleOwner.current as NavBackStackEntry

@Composable
internal fun AnimatedContentScope.TodayDestination(
    viewModel: AppViewModel,
    premiumAccess: PremiumAccess,
    todayOffset: MutableIntState,
    nav: NavHostController,
    nutritionQuickAddRequest: MutableIntState,
    quickInitialMode: MutableState<QuickCaptureMode>,
    showQuickSheet: MutableState<Boolean>,
) {
    PremiumDashboardContent(
        viewModel, premiumAccess, todayOffset, nav, nutritionQuickAddRequest, quickInitialMode, showQuickSheet,
    )(this, currentEntry())
}

@Composable
internal fun AnimatedContentScope.HubDestination(
    privateStrapResearch: Boolean,
    viewModel: AppViewModel,
    headerSourceLabel: String,
    sourceFreshness: SourceBeaconFreshness,
    premiumAccess: PremiumAccess,
    showOwnerTools: Boolean,
    showUpdateSheet: MutableState<Boolean>,
    live: State<LiveState>,
    lastBatt: MutableState<Pair<Int, Boolean>?>,
    inferredCharging: MutableState<Boolean>,
    availableUpdate: MutableState<UpdateCheck.Release?>,
    nav: NavHostController,
    showSourceSheet: MutableState<Boolean>,
    quickInitialMode: MutableState<QuickCaptureMode>,
    showQuickSheet: MutableState<Boolean>,
) {
    AppRootHubContent(
        privateStrapResearch, viewModel, headerSourceLabel, sourceFreshness, premiumAccess, showOwnerTools,
        showUpdateSheet, live, lastBatt, inferredCharging, availableUpdate, nav, showSourceSheet,
        quickInitialMode, showQuickSheet,
    )(this, currentEntry())
}
