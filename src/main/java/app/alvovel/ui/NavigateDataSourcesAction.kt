/*
 * Zero-argument callback that hands the DataSources route to navigateFromHub on the held
 * controller.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class NavigateDataSourcesAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigateFromHub(Destination.DataSources.route)
    }
}
