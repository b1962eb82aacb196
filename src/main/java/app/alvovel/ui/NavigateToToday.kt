package app.alvovel.ui

import androidx.navigation.NavHostController

/** Navigates to Today unless it is already the current route. */
internal class NavigateToToday(
    private val currentRoute: String?,
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // Skips the call when Today is already current. A null currentRoute never matches, so it
        // navigates.
        if (Destination.Today.route != currentRoute) navigateTopLevel(nav, Destination.Today.route)
    }
}
