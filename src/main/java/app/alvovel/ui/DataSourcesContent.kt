package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Data sources destination body; the connect action opens the Google connect route.
 */
class DataSourcesContent(
    private val viewModel: AppViewModel,
    private val nav: NavHostController
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable override fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        DataSourcesScreen(viewModel = viewModel, onConnectGoogle = ConnectGoogleAction(nav))
    }
}
