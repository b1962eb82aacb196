/*
 * Pops the back stack, and navigates top-level to the Today route only when popBackStack reports
 * nothing was popped.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class BackOrTodayAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        if (!nav.popBackStack()) nav.navigateTopLevel(Destination.Today.route)
    }
}
