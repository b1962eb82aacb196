/*
 * Renders the data sources screen as a navigation destination body. It gives the screen the shared
 * view model and a callback that opens the Google connect-device route on the same controller.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class DataSourcesContent(
    private val viewModel: AppViewModel,
    private val nav: NavHostController
) {
    @Composable operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        DataSourcesScreen(viewModel = viewModel, onConnectGoogle = ConnectGoogleAction(nav))
    }
}
