/*
 * Zero-argument callback that hands the Transformation route to navigateFromHub on the held
 * controller.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class NavigateTransformationAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigateFromHub(Destination.Transformation.route)
    }
}
