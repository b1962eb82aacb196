/*
 * Renders the smart alarm screen for a navigation destination. It hands the screen only the shared
 * view model it was built with and gives it no navigation callbacks.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class SmartAlarmContent(private val viewModel: AppViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SmartAlarmScreen(viewModel = viewModel)
    }
}
