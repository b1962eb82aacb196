/*
 * Zero-argument callback that hands the Premium route to navigateFromHub on the held controller.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class NavigatePremiumAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigateFromHub(Destination.Premium.route)
    }
}
