/*
 * Adapts a navigation destination to the workouts screen. It forwards the shared view model and
 * maps the screen's two open actions to navigation on the shared controller.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class WorkoutsContent(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Studio opens the Strength route rather than a route of its own, and intervals opens
        // Intervals. Both use the drill-in helper.
        WorkoutsScreen(
            viewModel = viewModel,
            onOpenStudio = { nav.navigateDrillIn(Destination.Strength.route) },
            onOpenIntervals = { nav.navigateDrillIn(Destination.Intervals.route) },
        )
    }
}
