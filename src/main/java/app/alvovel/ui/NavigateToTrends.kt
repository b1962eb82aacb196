package app.alvovel.ui

import androidx.navigation.NavHostController

/** Navigates to Trends unless it is already the current route. */
internal class NavigateToTrends(
    private val currentRoute: String?,
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // Skips the call when Trends is already current. A null currentRoute never matches, so it
        // navigates.
        if (Destination.Trends.route != currentRoute) navigateTopLevel(nav, Destination.Trends.route)
    }
}
