/*
 * Collects each emission of the recent-days list and, for each one, picks today's row, recomputes
 * whether the daily model is ready for that day, triggers feature auto-export, then pushes a
 * widget snapshot that combines the published recovery with the current BLE state.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric
import app.alvovel.widget.WidgetSnapshot
import app.alvovel.widget.WidgetSnapshotStore
import java.time.LocalDate
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.collect

/** Keeps _today, _dailyModelReady and the widget snapshot in sync with the recent days. */
internal suspend fun watchRecentDays(viewModel: AppViewModel) {
    viewModel.recentDays.collect { snap: List<DailyMetric> ->
        val logicalDayNow = journalDayKey(0)
        // Both day keys are recomputed on every emission, so the row is chosen against the current
        // clock rather than the one at collection start.
        val todayLocalIso = LocalDate.now().toString()
        viewModel._today.value = resolveTodayRow(snap, logicalDayNow, todayLocalIso)

        // If _today is null, only a publication with a null dayKey can match.
        viewModel._dailyModelReady.value =
            !viewModel._recomputing.value &&
                viewModel._dailyModelPublication.value.isRenderable &&
                viewModel._dailyModelPublication.value.dayKey == viewModel._today.value?.day

        viewModel.maybeAutoExportFeatures()

        // Push the current recovery and live BLE data to the home-screen
        // widget snapshot; failures are ignored.
        runCatching {
            // BLE state is read once here, not collected, so the widget updates only when recent
            // days emit.
            val live = viewModel.ble.state.value
            WidgetSnapshotStore.push(
                viewModel.appContext,
                WidgetSnapshot(
                    recoveryPct = viewModel._dailyModelPublication.value.metric?.recovery?.roundToInt(),
                    heartRate = live.heartRate,
                    batteryPct = live.batteryPct?.roundToInt(),
                    connected = live.connected,
                    updatedAtMs = System.currentTimeMillis(),
                ),
            )
        }
    }
}
