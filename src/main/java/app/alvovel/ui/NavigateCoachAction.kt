/*
 * Zero-argument callback that hands the Coach route to navigateFromHub on the held controller.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class NavigateCoachAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigateFromHub(Destination.Coach.route)
    }
}
