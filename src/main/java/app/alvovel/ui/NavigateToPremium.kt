/*
 * Click callback that opens the Premium destination through the same drill-in navigation helper.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

class NavigateToPremium(private val nav: NavHostController) : () -> Unit {
    override fun invoke() { navigateDrillIn(nav, Destination.Premium.route) }
}
