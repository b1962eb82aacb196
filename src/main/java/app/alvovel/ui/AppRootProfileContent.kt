package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Nav-host content for the profile route, with separate callbacks for data sources and settings.
 */
internal class AppRootProfileContent(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable

    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Settings and profile each push the other, so alternating taps keep stacking entries.
        ProfileScreen(
            viewModel = viewModel,
            onOpenDataSources = AppRootNavigateDataSources(nav),
            onOpenSettings = AppRootNavigateSettings(nav),
        )
    }
}
