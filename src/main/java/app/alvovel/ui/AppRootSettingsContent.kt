/*
 * Settings destination content: SettingsScreen gets no view model directly. It receives only a
 * profile navigation callback and a time-change callback that launches notifyContextChanged in the
 * view model's scope.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppRootSettingsContent(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable

    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        SettingsScreen(
            onOpenProfile = AppRootNavigateProfile(nav),
            onTimeChanged = AppRootNotifyContextChanged(viewModel),
        )
    }
}
