/*
 * Zero-argument callback that hands the Labs route to navigateFromHub on the held controller.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class NavigateLabsAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigateFromHub(Destination.Labs.route)
    }
}
