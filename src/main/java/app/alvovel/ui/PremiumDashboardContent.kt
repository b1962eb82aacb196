/*
 * Renders the premium dashboard route, passing it the view model, the premium flag and the shared
 * day offset, and wires each callback to navigation or shared state. Settings uses a plain
 * navigate, coach, intelligence and nutrition use drill-in navigation, and vitals, workouts, sleep
 * and trends use top-level navigation. Check-in logging opens the quick capture sheet, whose open
 * flag is also passed back in.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.alvovel.billing.PremiumAccess

internal class PremiumDashboardContent(
    private val viewModel: AppViewModel,
    private val premiumAccess: PremiumAccess,
    private val todayOffset: MutableIntState,
    private val nav: NavHostController,
    private val nutritionQuickAddRequest: MutableIntState,
    private val quickInitialMode: MutableState<QuickCaptureMode>,
    private val showQuickSheet: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        val model = viewModel
        val premium = premiumAccess.isPremium
        // Reading intValue during composition ties recomposition to offset changes, and the change
        // callback writes straight back to that same state.
        val currentOffset = todayOffset.intValue
        PremiumDashboardScreen(model, premium, onOpenSettings = pop@{
            nav.navigate(Destination.Settings.route)
        }, onOpenCoach = coach@{
            navigateDrillIn(nav, Destination.Coach.route)
        }, todayOffset = currentOffset, onTodayOffsetChange = todayOffset@{todayOffset.intValue = it}, onOpenIntelligence = intelligence@{
            navigateDrillIn(nav, Destination.Intelligence.route)
        }, onOpenVitals = vitals@{
            navigateTopLevel(nav, Destination.VitalSigns.route)
        }, onOpenWorkouts = workout@{
            navigateTopLevel(nav, Destination.Workouts.route)
        }, onOpenSleep = sleep@{
            navigateTopLevel(nav, Destination.Sleep.route)
        }, onOpenTrends = trends@{
            navigateTopLevel(nav, Destination.Trends.route)
        }, onOpenNutrition = nutrition@{
            // Logging food increments the shared request counter before opening nutrition, so each
            // tap gives a new value, for example 2 becomes 3.
            navigateDrillIn(nav, Destination.Nutrition.route)
        }, onAcknowledgePremiumLapse = viewModel::acknowledgePremiumLapse, onLogFood = {
            nutritionQuickAddRequest.intValue = nutritionQuickAddRequest.intValue + 1
            navigateDrillIn(nav, Destination.Nutrition.route)
        }, onLogCheckIn = OpenQuickCaptureAction(quickInitialMode, showQuickSheet), quickSheetOpen = showQuickSheet.value)
    }
}
