/*
 * Back callback that pops the top entry off the controller's back stack. The Boolean it returns is
 * ignored.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

class PopBackStackAction(private val nav: NavHostController) : () -> Unit {
    override fun invoke() { nav.popBackStack() }
}
