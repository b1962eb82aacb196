/*
 * Zero-argument callback that hands the Experiments route to navigateFromHub on the held
 * controller.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class NavigateExperimentsAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigateFromHub(Destination.Experiments.route)
    }
}
