/*
 * Pop-enter transition that ignores its scope and fades in with navFadeSpec, so going back looks
 * exactly like AppRootEnterTransition going forward.
 */
package app.alvovel.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.navigation.NavBackStackEntry

internal object AppRootPopEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
        override fun invoke(navHost: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition = fadeIn(
            navFadeSpec,
        )
    }
