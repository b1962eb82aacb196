package app.alvovel.ui

import androidx.navigation.NavHostController

/** Navigates to VitalSigns unless it is already the current route. */
internal class NavigateToVitalSigns(
    private val currentRoute: String?,
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // Skips the call when VitalSigns is already current. A null currentRoute never matches, so
        // it navigates.
        if (Destination.VitalSigns.route != currentRoute) navigateTopLevel(nav, Destination.VitalSigns.route)
    }
}
