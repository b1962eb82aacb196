/*
 * Adapts a navigation destination to the nutrition screen. It forwards a quick-add request kept in
 * shared integer state that outlives this screen.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.navigation.NavBackStackEntry

internal class NutritionContent(
    private val viewModel: AppViewModel,
    private val nutritionQuickAddRequest: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The screen gets the current request value and a callback that writes 0 back to the
        // shared state, which clears the request once it has been handled.
        NutritionScreen(
            viewModel = viewModel,
            quickAddRequest = nutritionQuickAddRequest.intValue,
            onQuickAddConsumed = { nutritionQuickAddRequest.intValue = 0 },
        )
    }
}
