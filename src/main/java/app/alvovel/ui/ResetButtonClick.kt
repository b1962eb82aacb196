/*
 * Click handler that clears the running flag, then hands the interval states to resetToStart.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Implementing the () -> Unit type lets an instance be passed wherever a plain click lambda is
 * expected.
 */
internal class ResetButtonClick(
    private val running: MutableState<Boolean>,
    private val phase: MutableState<IntervalPhase>,
    private val currentRound: MutableIntState,
    private val workSeconds: MutableIntState,
    private val remaining: MutableIntState,
    private val elapsed: MutableIntState,
) : (() -> Unit) {
    override fun invoke() {
        setRunning(running, false)
        resetToStart(phase, currentRound, workSeconds, remaining, elapsed)
    }
}
