/*
 * Exit transition for root navigation that ignores its scope argument and fades out with the
 * shared navFadeSpec, matching the timing of the enter fade.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.navigation.NavBackStackEntry

internal object AppRootExitTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(navHost: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        return fadeOut(navFadeSpec)
    }
}
