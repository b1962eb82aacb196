/*
 * Draws the app's five-tab bottom bar as a composable function object whose inputs are all fixed
 * at construction. invoke() emits nothing when any of the hub, nutrition or transformation shell
 * flags is set. Otherwise it maps currentBottomTab to an index from 0 to 4. That index picks an
 * accent for the cinematic LuminousNotchRail; outside cinematic mode a plain hairline is drawn
 * instead. Five BottomTab calls then split one row equally, and each one selects itself by
 * comparing currentBottomTab to its Destination and hands nav and its route to navigateRootTab on
 * click. Nothing is remembered here, so new flag or tab values need a new instance.
 */
package app.alvovel.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Nightlight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.alvovel.BuildConfig

/**
 * currentBottomTab decides both selection and the accent index. currentRoute is read only for the
 * debug log in each click handler, and nav is only passed on to navigateRootTab.
 */
internal class BottomBarContent(
    private val hubShell: Boolean,
    private val nutritionShell: Boolean,
    private val transformationShell: Boolean,
    private val currentBottomTab: Destination?,
    private val cinematicShell: Boolean,
    private val currentRoute: String?,
    private val nav: androidx.navigation.NavHostController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                        // If any one of the three shell flags is true, invoke emits nothing at
                        // all, so those shells get neither the bar nor the rail.
                        if (!hubShell && !nutritionShell && !transformationShell) {
                            // Index 0 covers Today, null and any Destination not listed here, so
                            // an unlisted tab still renders with Today's accent; for example
                            // Destination.Sleep gives 3.
                            val idx =
                                when (currentBottomTab) {
                                    Destination.VitalSigns -> 1
                                    Destination.Workouts -> 2
                                    Destination.Sleep -> 3
                                    Destination.Trends -> 4
                                    else -> 0
                                }
                            // Each accent repeats the activeAccent passed by the matching
                            // BottomTab below, with index 0 matching Today's. Changing a tab's
                            // color means changing both places, or the rail and the tab will
                            // disagree. Continuing the example, index 3 yields 0xFF8B78F6, the
                            // Sleep tab's value.
                            val activeAccent =
                                when (idx) {
                                    1 -> Color(0xFFDE6E66)
                                    2 -> Color(0xFFE5A72D)
                                    3 -> Color(0xFF8B78F6)
                                    4 -> Color(0xFF78C986)
                                    else -> Color(0xFF38D8E5)
                                }
                            // background comes before navigationBarsPadding, so the fill also
                            // covers the system navigation bar inset while the tabs sit above it.
                            // Cinematic mode uses a fixed near-opaque color instead of
                            // Palette.surfaceBase at 0.98 alpha.
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .background(if (cinematicShell) Color(0xF2050910) else Palette.surfaceBase.copy(alpha = 0.98f))
                                    .navigationBarsPadding(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                // The rail receives both the index and its accent. Outside
                                // cinematic mode, a 0.5dp Palette.hairline line is the only
                                // separator above the tabs.
                                if (cinematicShell) {
                                    LuminousNotchRail(idx, activeAccent)
                                } else {
                                    Box(Modifier.fillMaxWidth().height(0.5.dp).background(Palette.hairline))
                                }
                                // Top padding drops to 0dp in cinematic mode, where the rail
                                // already sits directly above the row; bottom padding is 7dp in
                                // plain mode and 6dp in cinematic mode.
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(
                                            start = 6.dp,
                                            top = if (cinematicShell) 0.dp else 7.dp,
                                            end = 6.dp,
                                            bottom = if (!cinematicShell) 7.dp else 6.dp,
                                        ),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // Every tab takes weight 1f, so the five share the row width
                                    // equally. Only Today uses TodayTabIcon; the other four draw a
                                    // Material icon whose tint switches between a tab-specific
                                    // color and white at 0.36 alpha. alvovelText is given both
                                    // label strings and decides which one shows.
                                    BottomTab(
                                        modifier = Modifier.weight(1f),
                                        selected = currentBottomTab == Destination.Today,
                                        label = alvovelText(alvovelDisplayText("Today"), "Jour"),
                                        activeAccent = Color(0xFF38D8E5),
                                        icon = { active -> TodayTabIcon(active) },
                                        cinematicShell = cinematicShell,
                                        onClick = {
                                            if (currentRoute == Destination.Today.route && BuildConfig.DEBUG) {
                                                // This is reached only in debug builds, when the
                                                // pressed tab's route is already current. Any
                                                // Throwable from logging is swallowed so that the
                                                // navigateRootTab call after it always runs, which
                                                // means a reselection is handled there, not here.
                                                try {
                                                    Log.d("Alvovel", "TODAY PRESSED: stay on Today?")
                                                } catch (_: Throwable) {
                                                }
                                            }
                                            navigateRootTab(nav, Destination.Today.route)
                                        },
                                    )
                                    // The VitalSigns destination is labelled Signals. Its
                                    // selection and its click both use Destination.VitalSigns, and
                                    // its activeAccent equals the value for rail index 1.
                                    BottomTab(
                                        modifier = Modifier.weight(1f),
                                        selected = currentBottomTab == Destination.VitalSigns,
                                        label = alvovelText(alvovelDisplayText("Signals"), "Signaux"),
                                        activeAccent = Color(0xFFDE6E66),
                                        icon = { active ->
                                            Icon(
                                                Icons.Filled.FavoriteBorder,
                                                contentDescription = null,
                                                modifier = Modifier.size(AlvovelDesignTokens.iconSize.md),
                                                tint = if (active) Color(0xFFE0B1A6) else Color.White.copy(alpha = 0.36f),
                                            )
                                        },
                                        cinematicShell = cinematicShell,
                                        onClick = {
                                            if (currentRoute == Destination.VitalSigns.route && BuildConfig.DEBUG) {
                                                // This is the same debug-only, failure-swallowing
                                                // reselection log as the Today tab.
                                                try {
                                                    Log.d("Alvovel", "VITAL SIGNS PRESSED: stay on VitalSigns?")
                                                } catch (_: Throwable) {
                                                }
                                            }
                                            navigateRootTab(nav, Destination.VitalSigns.route)
                                        },
                                    )
                                    // Workouts is labelled Exertion and matches rail index 2; its
                                    // click follows the Today pattern.
                                    BottomTab(
                                        modifier = Modifier.weight(1f),
                                        selected = currentBottomTab == Destination.Workouts,
                                        label = alvovelText(alvovelDisplayText("Exertion"), "Effort"),
                                        activeAccent = Color(0xFFE5A72D),
                                        icon = { active ->
                                            Icon(
                                                Icons.Filled.DirectionsRun,
                                                contentDescription = null,
                                                modifier = Modifier.size(AlvovelDesignTokens.iconSize.md),
                                                tint = if (active) Color(0xFFE8C56D) else Color.White.copy(alpha = 0.36f),
                                            )
                                        },
                                        cinematicShell = cinematicShell,
                                        onClick = {
                                            if (currentRoute == Destination.Workouts.route && BuildConfig.DEBUG) {
                                                try {
                                                    Log.d("Alvovel", "WORKOUTS PRESSED: stay on Workouts?")
                                                } catch (_: Throwable) {
                                                }
                                            }
                                            navigateRootTab(nav, Destination.Workouts.route)
                                        },
                                    )
                                    // Sleep matches rail index 3, the case traced in the accent
                                    // example above.
                                    BottomTab(
                                        modifier = Modifier.weight(1f),
                                        selected = currentBottomTab == Destination.Sleep,
                                        label = alvovelText(alvovelDisplayText("Sleep"), "Sommeil"),
                                        activeAccent = Color(0xFF8B78F6),
                                        icon = { active ->
                                            Icon(
                                                imageVector = Icons.Filled.Nightlight,
                                                contentDescription = null,
                                                modifier = Modifier.size(AlvovelDesignTokens.iconSize.md),
                                                tint = if (active) Color(0xFF8BB2D6) else Color.White.copy(alpha = 0.36f),
                                            )
                                        },
                                        cinematicShell = cinematicShell,
                                        onClick = {
                                            if (currentRoute == Destination.Sleep.route && BuildConfig.DEBUG) {
                                                try {
                                                    Log.d("Alvovel", "SLEEP PRESSED: stay on Sleep?")
                                                } catch (_: Throwable) {
                                                }
                                            }
                                            navigateRootTab(nav, Destination.Sleep.route)
                                        },
                                    )
                                    // Destination.Trends is labelled Longevity and matches rail
                                    // index 4. Its debug log text says LONGEVITY rather than the
                                    // destination name, so searching the log for Trends will not
                                    // find it.
                                    BottomTab(
                                        modifier = Modifier.weight(1f),
                                        selected = currentBottomTab == Destination.Trends,
                                        label = alvovelText(alvovelDisplayText("Longevity"), "Longévité"),
                                        activeAccent = Color(0xFF78C986),
                                        icon = { active ->
                                            Icon(
                                                imageVector = Icons.Filled.Autorenew,
                                                contentDescription = null,
                                                modifier = Modifier.size(AlvovelDesignTokens.iconSize.md),
                                                tint = if (active) Color(0xFF9CC6C6) else Color.White.copy(alpha = 0.36f),
                                            )
                                        },
                                        cinematicShell = cinematicShell,
                                        onClick = {
                                            if (currentRoute == Destination.Trends.route && BuildConfig.DEBUG) {
                                                try {
                                                    Log.d("Alvovel", "LONGEVITY PRESSED: stay on Longevity?")
                                                } catch (_: Throwable) {
                                                }
                                            }
                                            navigateRootTab(nav, Destination.Trends.route)
                                        },
                                        )
                                }
                            }
                        }
    }
}
