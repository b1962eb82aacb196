/*
 * Navigates to Hub with default options, adding it to the back stack.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class NavigateToHub(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate(Destination.Hub.route)
    }
}
