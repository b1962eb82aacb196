/*
 * Renders the vital signs list. Selecting a vital passes its string to NavigateToVitalDetail,
 * which opens "vital_detail/<value>" on the same controller. VitalDetailContent then reads that
 * entry's "key" argument.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class VitalSignsContent(
    private val viewModel: AppViewModel,
    private val nav: NavHostController
) {
    @Composable operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        VitalSignsScreen(viewModel = viewModel, onOpenVital = NavigateToVitalDetail(nav))
    }
}
