/*
 * Click callback that navigates to the ConnectDevice route with a "/google" segment appended.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

class ConnectGoogleAction(private val nav: NavHostController) : () -> Unit {
    override fun invoke() { nav.navigate(Destination.ConnectDevice.route + "/google") }
}
