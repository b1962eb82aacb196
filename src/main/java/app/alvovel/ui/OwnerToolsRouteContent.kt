/*
 * Route content that shows the diagnostics screen when owner tools are enabled, and otherwise
 * removes this route by popping the back stack.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class OwnerToolsRouteContent(
    private val showOwnerTools: Boolean,
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        if (showOwnerTools) {
            AlvovelDiagnosticsScreen(viewModel = viewModel)
        } else {
            // Keying LaunchedEffect on Unit runs the pop once when this content enters
            // composition, not again on each recomposition.
            LaunchedEffect(Unit) { nav.popBackStack() }
        }
    }
}
