/*
 * Callable action that navigates to the settings route with default options each time it is
 * invoked.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class AppRootNavigateSettings(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate(
            /* route = */
            Destination.Settings.route
        )
    }
}
