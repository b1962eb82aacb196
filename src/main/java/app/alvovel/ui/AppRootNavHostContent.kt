/*
 * Builds the app's root navigation graph and starts it on the Today route. One instance holds the
 * flags, services and state holders gathered at the root, and it is called as a composable with
 * the scaffold's inner padding. Each route maps to a destination composable that is given only the
 * pieces it uses. The MutableState and MutableIntState holders are shared, not copied. The same
 * quick-sheet, mode and counter objects go to several screens and back to the caller, so a write
 * made in one destination shows up wherever that holder is read on the next recomposition.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.alvovel.billing.BillingState
import app.alvovel.billing.AlvovelBillingManager
import app.alvovel.billing.PremiumAccess
import app.alvovel.ble.LiveState
import app.alvovel.update.UpdateCheck

/**
 * Booleans, strings and the freshness value are read as they were when this instance was built.
 * The state holders stay live because destinations read and write through them.
 */
internal class AppRootNavHostContent(
    private val nav: NavHostController,
    private val hubShell: Boolean,
    private val todayShell: Boolean,
    private val cinematicShell: Boolean,
    private val viewModel: AppViewModel,
    private val premiumAccess: PremiumAccess,
    private val todayOffset: MutableIntState,
    private val nutritionQuickAddRequest: MutableIntState,
    private val quickInitialMode: MutableState<QuickCaptureMode>,
    private val showQuickSheet: MutableState<Boolean>,
    private val privateStrapResearch: Boolean,
    private val headerSourceLabel: String,
    private val sourceFreshness: SourceBeaconFreshness,
    private val showOwnerTools: Boolean,
    private val showUpdateSheet: MutableState<Boolean>,
    private val live: State<LiveState>,
    private val lastBatt: MutableState<Pair<Int, Boolean>?>,
    private val inferredCharging: MutableState<Boolean>,
    private val availableUpdate: MutableState<UpdateCheck.Release?>,
    private val showSourceSheet: MutableState<Boolean>,
    private val billingManager: AlvovelBillingManager,
    private val billingState: State<BillingState>,
    private val context: Context,
) {
    /**
     * Declared as an operator so the caller can invoke the instance like a composable function,
     * passing the padding its scaffold supplies.
     */
    @Composable
    operator fun invoke(inner: PaddingValues) {
        // The shell flags are checked in order: hub, then today, then cinematic. With hubShell
        // false, todayShell true and cinematicShell true, the top padding is 34.dp. With hubShell
        // true it is 0.dp whatever the others are, and with all three false it is also 0.dp.
        NavHost(
            navController = nav,
            startDestination = Destination.Today.route,
            modifier = Modifier
                .padding(inner)
                .padding(top = if (hubShell) 0.dp else if (todayShell) 34.dp else if (cinematicShell) 64.dp else 0.dp),
            enterTransition = AppRootEnterTransition,
            exitTransition = AppRootExitTransition,
            popEnterTransition = AppRootPopEnterTransition,
            popExitTransition = AppRootPopExitTransition,
        ) {
            // Today gets the day offset plus the quick-sheet mode and visibility holders, so it
            // can change the selected day and open quick capture in a chosen mode.
            composable(Destination.Today.route) {
                TodayDestination(
                    viewModel = viewModel,
                    premiumAccess = premiumAccess,
                    todayOffset = todayOffset,
                    nav = nav,
                    nutritionQuickAddRequest = nutritionQuickAddRequest,
                    quickInitialMode = quickInitialMode,
                    showQuickSheet = showQuickSheet,
                )
            }
            // Hub receives the most state: live device state, last battery reading, inferred
            // charging, available update, and the update and source sheet flags. It also gets the
            // owner-tools flag and the header label and freshness shown at the top.
            composable(Destination.Hub.route) {
                HubDestination(
                    privateStrapResearch = privateStrapResearch,
                    viewModel = viewModel,
                    headerSourceLabel = headerSourceLabel,
                    sourceFreshness = sourceFreshness,
                    premiumAccess = premiumAccess,
                    showOwnerTools = showOwnerTools,
                    showUpdateSheet = showUpdateSheet,
                    live = live,
                    lastBatt = lastBatt,
                    inferredCharging = inferredCharging,
                    availableUpdate = availableUpdate,
                    nav = nav,
                    showSourceSheet = showSourceSheet,
                    quickInitialMode = quickInitialMode,
                    showQuickSheet = showQuickSheet,
                )
            }
//            // Screens that get nav can move on to other routes; those without it only show data
//            // from the view model.
            composable(Destination.Sleep.route) { SleepDestination(viewModel, nav) }
            composable(Destination.Intervals.route) { IntervalsDestination(viewModel) }
            composable(Destination.Coach.route) { CoachDestination(viewModel) }
            composable(Destination.SmartAlarm.route) { SmartAlarmDestination(viewModel) }
            composable(Destination.Workouts.route) { WorkoutsDestination(viewModel, nav) }
//            // Nutrition reads nutritionQuickAddRequest, the same counter Today is given, so a
//            // request raised on Today is seen here.
            composable(Destination.Nutrition.route) { NutritionDestination(viewModel, nutritionQuickAddRequest) }
            // Transformation is handed the same quick-sheet mode and visibility holders as Today
            // and Hub, so it opens the one shared quick capture sheet.
            composable(Destination.Transformation.route) { TransformationDestination(viewModel, nav, quickInitialMode, showQuickSheet) }
//            // Paid screens get the billing manager, its state and a Context, because a purchase
//            // flow needs more than the premium flag.
            composable(Destination.Experiments.route) { ExperimentsDestination(premiumAccess, billingManager, billingState, context, viewModel) }
            composable(Destination.Strength.route) { StrengthDestination(viewModel) }
            composable(Destination.Labs.route) { LabsDestination(premiumAccess, billingManager, billingState, context, viewModel) }
            composable(Destination.Intelligence.route) { IntelligenceDestination(premiumAccess, billingManager, billingState, context, viewModel) }
            composable(Destination.Trends.route) { TrendsDestination(viewModel, premiumAccess, nav) }
            composable(Destination.VitalSigns.route) { VitalSignsDestination(viewModel, nav) }
            composable(Destination.VitalSignsDetail.route) { VitalSignsDetailDestination(viewModel, nav) }
            composable(Destination.DataSources.route) { DataSourcesDestination(viewModel, nav) }
            // Premium gets the billing objects but no view model. It works only from premium
            // access and billing state.
            composable(Destination.Premium.route) { PremiumDestination(premiumAccess, billingManager, billingState, context) }
            // Diagnostics is the only destination here besides Hub that receives showOwnerTools.
            composable(Destination.Diagnostics.route) { DiagnosticsDestination(showOwnerTools, viewModel, nav) }
            composable(Destination.Settings.route) { SettingsDestination(viewModel, nav) }
            composable(Destination.Profile.route) { ProfileDestination(viewModel, nav) }
//            // The provider is passed as a path argument.
            composable(Destination.ConnectDevice.route + "/{provider}") { ConnectDeviceDestination(viewModel) }
        }
    }
}
