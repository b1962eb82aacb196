/*
 * Sleep destination content: shows SleepScreen for the shared view model and gives it a smart
 * alarm callback that drills into that route on the same controller.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppRootSleepContent(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable

    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        SleepScreen(
            viewModel = viewModel,
            onOpenSmartAlarm = AppRootNavigateSmartAlarm(nav),
        )
    }
}
