/*
 * Renders the detail screen for one vital. It takes the vital's key from the back stack entry's
 * arguments and gives the screen a back callback that pops this entry off the stack.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class VitalDetailContent(
    private val viewModel: AppViewModel,
    private val nav: NavHostController
) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing "key" argument falls back to an empty key
        val key = backStackEntry.arguments?.getString("key").orEmpty()
        // An empty key goes straight to VitalDetailScreen, and that screen decides how to handle
        // it.
        VitalDetailScreen(viewModel = viewModel, vitalKey = key, onBack = PopBackStackAction(nav))
    }
}
