/*
 * Provider destination content: reads the provider argument from the back-stack entry and shows
 * ProviderActivationScreen for it.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class AppRootProviderContent(
    private val viewModel: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or an absent provider key yields an empty string rather than
        // null.
        val provider = entry.arguments
            ?.getString("provider")
            .orEmpty()
        ProviderActivationScreen(
            viewModel = viewModel,
            provider = provider,
        )
    }
}
