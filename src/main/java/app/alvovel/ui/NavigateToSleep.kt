package app.alvovel.ui

import androidx.navigation.NavHostController

/** Navigates to Sleep unless it is already the current route. */
internal class NavigateToSleep(
    private val currentRoute: String?,
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // Skips the call when Sleep is already current. A null currentRoute never matches, so it
        // navigates.
        if (Destination.Sleep.route != currentRoute) navigateTopLevel(nav, Destination.Sleep.route)
    }
}
