/*
 * Feeds the source beacon sheet from root state: the source label, freshness, last sync time and a
 * clock value. It adds battery and charging details only when private strap research is on. The
 * sync action starts a best-source sync and shows its message as a toast. The data sources action
 * closes the sheet and navigates.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import app.alvovel.ble.LiveState
import app.alvovel.data.DailyMetric
import kotlin.math.roundToInt

internal class AppRootSourceBeaconSheet(
    private val headerSourceLabel: String,
    private val sourceFreshness: SourceBeaconFreshness,
    private val privateStrapResearch: Boolean,
    private val lastSourceSyncMsDelegate: State<Long>,
    private val sourceClockMsDelegate: MutableState<Long>,
    private val liveDelegate: State<LiveState>,
    private val lastBattDelegate: MutableState<Pair<Int, Boolean>?>,
    private val inferredChargingDelegate: MutableState<Boolean>,
    private val headerDayDelegate: State<DailyMetric?>,
    private val viewModel: AppViewModel,
    private val context: Context,
    private val nav: NavHostController,
    private val showSourceSheetDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        SourceBeaconSheet(
            sourceLabel = headerSourceLabel,
            freshness = sourceFreshness,
            lastSyncMs = lastSourceSyncMsDelegate.value,
            nowMs = sourceClockMsDelegate.value,
            // Live reading first, then the last remembered battery level
            batteryPct = if (privateStrapResearch) {
                // For example, a live reading of 82.6 rounds to 83. With no live value, the
                // remembered pair's first element is used, and the level is null if neither
                // exists.
                liveDelegate.value.batteryPct?.roundToInt()
                    ?: lastBattDelegate.value?.first
            } else {
                // When research is off, no battery level is passed, whatever the live or
                // remembered state holds.
                null
            },
            charging = if (privateStrapResearch) {
                // Charging is true if any one of three values is true: the live flag, the
                // remembered pair's second element, or the inferred flag. A null live flag counts
                // as false.
                liveDelegate.value.charging == true ||
                    lastBattDelegate.value?.second == true ||
                    inferredChargingDelegate.value
            } else {
                false
            },
            headerDay = headerDayDelegate.value,
            onSync = AppRootSyncSourceAction(viewModel, context),
            onOpenDataSources = AppRootOpenDataSources(nav, showSourceSheetDelegate),
        )
    }
}
