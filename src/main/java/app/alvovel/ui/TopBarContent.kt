package app.alvovel.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import app.alvovel.ble.LiveState
import app.alvovel.update.UpdateCheck

/**
 * The [MainShell] scaffold `topBar` slot: the dense `TopAppBar` with its
 * [TopBarTitle] and colors. Carries the shell flags, the header source label,
 * the [LiveState] reader, the battery caches, the [current] destination, the
 * day offset, the quick-capture state, the pending update and [nav].
 */
internal class TopBarContent(
    private val cinematicShell: Boolean,
    private val privateStrapResearch: Boolean,
    private val live: State<LiveState>,
    private val lastBatt: MutableState<Pair<Int, Boolean>?>,
    private val inferredCharging: MutableState<Boolean>,
    private val todayShell: Boolean,
    private val headerSourceLabel: String,
    private val sleepShell: Boolean,
    private val signalsShell: Boolean,
    private val effortShell: Boolean,
    private val longevityShell: Boolean,
    private val current: Destination?,
    private val todayOffset: MutableIntState,
    private val quickInitialMode: MutableState<QuickCaptureMode>,
    private val showQuickSheet: MutableState<Boolean>,
    private val availableUpdate: MutableState<UpdateCheck.Release?>,
    private val nav: NavHostController,
) : @Composable () -> Unit {

    /**
     * Draws the bar only outside the cinematic shell, so that shell gets an empty slot. All header
     * state is forwarded unchanged to TopBarTitle, which does the reading.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {
        // No top bar at all in the cinematic shell; the dense bar is the default path only.
        if (!cinematicShell) {
            // Inside this branch cinematicShell is always false, so the transparent container
            // color below is never chosen and the container is always surfaceBase at alpha 0.98.
            // The title still receives the flag as false.
            TopAppBar(
            title = {
                TopBarTitle(
                    current = current,
                    todayOffset = todayOffset.intValue,
                    cinematicShell = cinematicShell,
                    privateStrapResearch = privateStrapResearch,
                    live = live,
                    lastBatt = lastBatt,
                    inferredCharging = inferredCharging,
                    todayShell = todayShell,
                    headerSourceLabel = headerSourceLabel,
                    sleepShell = sleepShell,
                    signalsShell = signalsShell,
                    effortShell = effortShell,
                    longevityShell = longevityShell,
                    quickInitialMode = quickInitialMode,
                    showQuickSheet = showQuickSheet,
                    availableUpdate = availableUpdate,
                    nav = nav,
                )
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = if (cinematicShell) Color.Transparent else
                    // Nearly opaque.
                    Palette.surfaceBase.copy(alpha = 0.98f),
                titleContentColor = Palette.textPrimary,
            ),
            )
        }
    }
}
