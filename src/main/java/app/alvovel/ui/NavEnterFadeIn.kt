/*
 * Enter transition for root navigation that ignores its scope argument and always fades in with
 * the shared navFadeSpec, so every forward navigation animates the same way.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.navigation.NavBackStackEntry

internal object AppRootEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(navHost: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        return fadeIn(navFadeSpec)
    }
}
