/*
 * Start/pause click handler that resets the interval states when the session is finished. It then
 * calls toggleRunning with the states, the view model and the live heart-rate probe state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import app.alvovel.ble.BleHeartRateProbeState

internal class ToggleButtonClick(
    private val isFinished: Boolean,
    private val phase: MutableState<IntervalPhase>,
    private val currentRound: MutableIntState,
    private val workSeconds: MutableIntState,
    private val remaining: MutableIntState,
    private val elapsed: MutableIntState,
    private val running: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val live: State<BleHeartRateProbeState>,
) : (() -> Unit) {
    override fun invoke() {
        if (isFinished) resetToStart(phase, currentRound, workSeconds, remaining, elapsed)
        // isFinished is fixed at construction, so toggleRunning gets the pre-reset value.
        toggleRunning(isFinished, running, phase, currentRound, remaining, workSeconds, elapsed, vm, live)
    }
}
