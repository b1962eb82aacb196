/*
 * Builds the hub destination. It derives battery and charging values from live strap state and
 * cached readings, then passes them to AlvovelHubScreen along with the view model, source header,
 * premium flag and update release. Each hub tile either navigates through the shared controller or
 * writes true into a sheet flag. Those flags are MutableState objects passed in by the caller.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.alvovel.billing.PremiumAccess
import app.alvovel.ble.LiveState
import app.alvovel.update.UpdateCheck
import kotlin.math.roundToInt

/**
 * The State and MutableState fields are read inside invoke, so each composition sees their current
 * values rather than the values they held at construction.
 */
internal class AppRootHubContent(
    private val privateStrapResearch: Boolean,
    private val viewModel: AppViewModel,
    private val headerSourceLabel: String,
    private val sourceFreshness: SourceBeaconFreshness,
    private val premiumAccess: PremiumAccess,
    private val showOwnerTools: Boolean,
    private val showUpdateSheet: MutableState<Boolean>,
    private val live: State<LiveState>,
    private val lastBatt: MutableState<Pair<Int, Boolean>?>,
    private val inferredCharging: MutableState<Boolean>,
    private val availableUpdate: MutableState<UpdateCheck.Release?>,
    private val nav: NavHostController,
    private val showSourceSheet: MutableState<Boolean>,
    private val quickInitialMode: MutableState<QuickCaptureMode>,
    private val showQuickSheet: MutableState<Boolean>,
) {
    /**
     * Battery prefers the live percentage rounded to a whole number, so 72.6 gives 73, then falls
     * back to the first element of lastBatt; with neither it is null.
     */
    @Composable

    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Battery and charging readouts come from the strap only in private strap research mode.
        val batteryFromBle = if (privateStrapResearch) {
            (live.value.batteryPct?.roundToInt()) ?: lastBatt.value?.first
        } else null
        // Any one source saying true is enough, and a null live flag counts as false. So live
        // null, lastBatt (80, false) and inferredCharging true give true.
        val chargingFromBle = if (privateStrapResearch) {
            live.value.charging == true || lastBatt.value?.second == true || inferredCharging.value
        } else false

        // checkIn sets the quick-capture mode to CheckIn before raising showQuickSheet, so the
        // mode is already in place when the flag turns true.
        AlvovelHubScreen(
            vm = viewModel,
            sourceLabel = headerSourceLabel,
            sourceFreshness = sourceFreshness,
            batteryPct = batteryFromBle,
            charging = chargingFromBle,
            premiumAccess = premiumAccess.isPremium,
            showOwnerTools = showOwnerTools,
            availableUpdate = availableUpdate.value,
            onUpdate = {
                showUpdateSheet.value = true
            },
            actions = AlvovelHubActions(
                close = BackOrTodayAction(nav),
                source = { showSourceSheet.value = true },
                coach = NavigateCoachAction(nav),
                transformation = NavigateTransformationAction(nav),
                checkIn = {
                    quickInitialMode.value = QuickCaptureMode.CheckIn
                    showQuickSheet.value = true
                },
                nutrition = NavigateNutritionAction(nav),
                personalLab = NavigateExperimentsAction(nav),
                performanceProfile = NavigateLabsAction(nav),
                devicesData = NavigateDataSourcesAction(nav),
                account = NavigateProfileAction(nav),
                settings = NavigateSettingsAction(nav),
                pro = NavigatePremiumAction(nav),
                diagnostics = NavigateDiagnosticsAction(nav),
            ),
        )
    }
}
