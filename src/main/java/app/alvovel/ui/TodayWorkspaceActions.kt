/*
 * Bundles the callbacks the Today workspace invokes to open detail views or connect live heart
 * rate.
 */
package app.alvovel.ui

internal data class TodayWorkspaceActions(
    val openCapacity: () -> Unit,
    val openSignals: () -> Unit,
    val openRecovery: () -> Unit,
    val openExertion: () -> Unit,
    val openSleep: () -> Unit,
    val openLongevity: () -> Unit,
    val connectLiveHr: () -> Unit,
)
