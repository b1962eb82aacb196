package app.alvovel.ui

import androidx.navigation.NavHostController

/** Navigates to Workouts unless it is already the current route. */
internal class NavigateToWorkouts(
    private val currentRoute: String?,
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // Skips the call when Workouts is already current. A null currentRoute never matches, so
        // it navigates.
        if (Destination.Workouts.route != currentRoute) navigateTopLevel(nav, Destination.Workouts.route)
    }
}
