/*
 * Closes the source sheet first, then drills into the data sources screen by its route.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class AppRootOpenDataSources(
    private val nav: NavHostController,
    private val showSourceSheetDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    operator override fun invoke() {
        showSourceSheetDelegate.value = false
        nav.navigateDrillIn(Destination.DataSources.route)
    }
}
