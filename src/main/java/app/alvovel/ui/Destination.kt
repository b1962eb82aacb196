/*
 * Lists each app screen as an enum constant holding its navigation route, visible title and icon,
 * and maps a route string back to its constant. Titles often differ from constant names, and
 * several icons repeat, so code should identify a screen by its constant or route, not by its
 * title or icon.
 */
package app.alvovel.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.NightsStay
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material.icons.filled.Watch
import androidx.compose.ui.graphics.vector.ImageVector

/** Typed routes. */
internal enum class Destination(val route: String, val title: String, val icon: ImageVector) {
    Today("today", "Today", Icons.Filled.Home),
    Hub("hub", "Hub", Icons.Filled.GridView),
    Nutrition("nutrition", "Nutrition", Icons.Filled.Restaurant),
    Experiments("experiments", "Personal Lab", Icons.Filled.Science),
    Intelligence("intelligence", "Intelligence", Icons.Filled.Psychology),
    Transformation("transformation", "Transformation", Icons.Filled.AutoAwesome),
    Intervals("intervals", "Intervals", Icons.Filled.Timeline),
    Sleep("sleep", "Sleep", Icons.Filled.NightsStay),
    Workouts("workouts", "Exertion", Icons.Filled.FitnessCenter),
    Strength("strength", "Strength", Icons.Filled.FitnessCenter),
    Trends("trends", "Longevity", Icons.Filled.Timeline),
    Coach("coach", "Coach", Icons.Filled.AutoAwesome),
    VitalSigns("vital_signs", "Signals", Icons.Filled.MonitorHeart),
    /**
     * The only route containing a slash, with an argument placeholder; concrete routes such as
     * "vital_detail/x" reach this entry through the prefix match in forRoute.
     */
    VitalSignsDetail("vital_detail/{key}", "Signal Detail", Icons.Filled.HealthAndSafety),
    Labs("labs", "Performance Profile", Icons.Filled.Science),
    SmartAlarm("smart_alarm", "Wake Window", Icons.Filled.Alarm),
    DataSources("data_sources", "Devices & Data", Icons.Filled.Storage),
    Diagnostics("diagnostics", "Diagnostics", Icons.Filled.BugReport),
    ConnectDevice("connect_device", "Data Sources", Icons.Filled.Watch),
    Settings("settings", "Account & Settings", Icons.Filled.Settings),
    Premium("premium", "Alvovel Pro", Icons.Filled.AutoAwesome),
    Profile("profile", "Profile", Icons.Filled.Person);

    companion object {
        /**
         * Checks constants in declaration order and returns the first whose route equals the input
         * or has the same text before the first '/'; a route without '/' compares as a whole. So
         * "vital_detail/x" gives VitalSignsDetail, "sleep" gives Sleep, and a null, empty or
         * unknown route falls back to Today.
         */
        fun forRoute(route: String?): Destination =
            entries.firstOrNull { it.route == route || it.route.substringBefore('/') == route?.substringBefore('/') } ?: Today
    }
}
