/*
 * Click callback that opens the Labs destination through the shared drill-in navigation helper.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

class NavigateToLabs(private val nav: NavHostController) : () -> Unit {
    override fun invoke() { navigateDrillIn(nav, Destination.Labs.route) }
}
