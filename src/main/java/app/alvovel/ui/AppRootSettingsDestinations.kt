/*
 * Profile and Settings NavHost destinations: each builds its content from the view model and
 * NavHostController and invokes it with this scope and the current back-stack entry.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// The Settings and Profile NavHost destinations, in the form of AppRootDestinations.kt.

@Composable
internal fun AnimatedContentScope.ProfileDestination(viewModel: AppViewModel, nav: NavHostController) {
    // The cast needs the lifecycle owner to be a NavBackStackEntry, which holds only inside a
    // destination.
    AppRootProfileContent(viewModel, nav)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}

@Composable
internal fun AnimatedContentScope.SettingsDestination(viewModel: AppViewModel, nav: NavHostController) {
    AppRootSettingsContent(viewModel, nav)(this, LocalLifecycleOwner.current as NavBackStackEntry)
}
