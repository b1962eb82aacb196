/*
 * Renders the strength route by handing the shared app view model to the strength screen.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class StrengthContent(
    private val viewModel: AppViewModel,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        StrengthScreen(viewModel)
    }
}
