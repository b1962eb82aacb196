/*
 * Zero-argument callback that hands the Profile route to navigateFromHub on the held controller.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class NavigateProfileAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigateFromHub(Destination.Profile.route)
    }
}
