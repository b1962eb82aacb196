/*
 * Callable that opens the smart alarm route through the navigateDrillIn extension rather than
 * plain navigate.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

internal class AppRootNavigateSmartAlarm(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigateDrillIn(
            route = Destination.SmartAlarm.route,
        )
    }
}
