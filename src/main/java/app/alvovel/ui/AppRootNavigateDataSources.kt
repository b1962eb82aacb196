/*
 * Callable that pushes the data sources route onto the controller's back stack with default
 * navigation options.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class AppRootNavigateDataSources(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate(
            /* route = */
            Destination.DataSources.route
        )
    }
}
