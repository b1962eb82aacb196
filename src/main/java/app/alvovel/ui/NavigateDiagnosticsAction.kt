/*
 * Zero-argument callback that hands the Diagnostics route to navigateFromHub on the held
 * controller.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class NavigateDiagnosticsAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigateFromHub(Destination.Diagnostics.route)
    }
}
