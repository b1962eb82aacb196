package app.alvovel.ui

import androidx.navigation.NavOptionsBuilder

/** Drill-ins reuse a single copy of the destination at the top of the stack. */
val DrillInNavOptions: NavOptionsBuilder.() -> Unit = {
    launchSingleTop = true
}
