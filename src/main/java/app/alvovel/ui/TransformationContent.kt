/*
 * Adapts a navigation destination to the transformation screen. It turns the screen's callbacks
 * into navigation on the shared controller, or into writes to shared quick-capture sheet state.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class TransformationContent(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
    private val quickInitialMode: MutableState<QuickCaptureMode>,
    private val showQuickSheet: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // popBackStack returns false when nothing can be popped, so back then falls through to the
        // hub. Diet and nutrition both open the Nutrition route, but through different navigation
        // helpers.
        TransformationScreen(
            viewModel = viewModel,
            onBack = { if (!nav.popBackStack()) nav.navigateTopLevel(Destination.Hub.route) },
            onOpenWorkout = { nav.navigateDrillIn(Destination.Strength.route) },
            onOpenDiet = { nav.navigateTopLevel(Destination.Nutrition.route) },
            onOpenNutrition = { nav.navigateDrillIn(Destination.Nutrition.route) },
            onLogProgress = remember {
                {
                    // remember keeps one lambda instance across recompositions. The check-in mode
                    // is set before the sheet is flagged visible.
                    quickInitialMode.value = QuickCaptureMode.CheckIn
                    showQuickSheet.value = true
                }
            },
            onOpenCoach = { nav.navigateDrillIn(Destination.Coach.route) },
        )
    }
}
