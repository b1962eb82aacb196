package app.alvovel.ui

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.tween
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

/** Timing shared by the root's enter and exit fades. */
internal val navFadeSpec: FiniteAnimationSpec<Float> = tween(durationMillis = 220)

/**
 * Switches to a top-level screen: pops back to the start destination, saving the state of what it
 * pops, and restores the target's saved state.
 */
internal fun navigateTopLevel(nav: NavHostController, route: String) {
    nav.navigate(route) {
        popUpTo(nav.graph.findStartDestination().id, TopLevelPopUpTo)
        launchSingleTop = true
        restoreState = true
    }
}

@JvmName("navigateTopLevelFrom")
internal fun NavHostController.navigateTopLevel(route: String) = navigateTopLevel(this, route)

/** Bottom-bar tabs switch like any top-level screen. */
internal fun navigateRootTab(nav: NavHostController, route: String) = navigateTopLevel(nav, route)

/** Pushes a detail screen on top of the current one. */
internal fun navigateDrillIn(nav: NavHostController, route: String) {
    nav.navigate(route, DrillInNavOptions)
}

@JvmName("navigateDrillInFrom")
internal fun NavHostController.navigateDrillIn(route: String) = navigateDrillIn(this, route)

/** Tools opened from the hub are drill-ins, so back returns to the hub. */
internal fun NavHostController.navigateFromHub(route: String) = navigateDrillIn(this, route)
