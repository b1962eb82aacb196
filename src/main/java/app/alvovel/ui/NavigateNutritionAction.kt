/*
 * Zero-argument callback that hands the Nutrition route to navigateFromHub on the held controller.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class NavigateNutritionAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigateFromHub(Destination.Nutrition.route)
    }
}
