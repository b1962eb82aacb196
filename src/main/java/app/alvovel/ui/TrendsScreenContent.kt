/*
 * Builds the Trends destination from the shared view model, the current premium flag and two
 * callbacks that drill into Labs or Premium. It calls TrendsScreen on every composition and passes
 * the flag down. Any difference between premium and free display is left to TrendsScreen.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.alvovel.billing.PremiumAccess

class TrendsScreenContent(
    private val viewModel: AppViewModel,
    private val premiumAccess: PremiumAccess,
    private val nav: NavHostController
) {
    /**
     * isPremium is read on each recomposition; this screen is not behind a gate.
     */
    @Composable operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // New callback objects are created on each recomposition, and each one holds only the
        // navigation controller.
        TrendsScreen(
            viewModel = viewModel,
            onOpenLabs = NavigateToLabs(nav),
            isPremium = premiumAccess.isPremium,
            onGoPremium = NavigateToPremium(nav)
        )
    }
}
