/*
 * Pop-exit transition that ignores its scope and fades out with navFadeSpec, so going back leaves
 * a screen exactly as AppRootExitTransition does.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.navigation.NavBackStackEntry

internal object AppRootPopExitTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
        override fun invoke(navHost: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition = fadeOut(
            navFadeSpec,
        )
    }
