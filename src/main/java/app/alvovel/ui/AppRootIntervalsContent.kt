/*
 * Intervals destination content: invoke ignores its animation scope and back-stack entry and shows
 * IntervalsScreen for the shared view model.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class AppRootIntervalsContent(
    private val viewModel: AppViewModel,
) {
    @Composable

    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        IntervalsScreen(viewModel)
    }
}
