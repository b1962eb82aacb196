/*
 * Callable passed where a () -> Unit is expected; each call navigates to the profile route.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class AppRootNavigateProfile(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate(
            /* route = */
            Destination.Profile.route
        )
    }
}
