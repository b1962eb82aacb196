/*
 * Counts down an interval session. IntervalsScreen keeps every timer value in remembered state
 * holders. A LaunchedEffect keyed on running calls tick once a second, and tick moves the state
 * machine from Work to Rest and back, ending in Done after the last round's work. toggleRunning
 * and resetToStart write the same holders that tick reads. The elapsed counter tells a fresh start
 * from a resume. ConfigStepper is the shared plus/minus control for a bounded integer setting.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.alvovel.ble.BleHeartRateProbeState
import kotlinx.coroutines.delay

/** Work phases take the Exertion colour, rest phases the Recovery colour. */
internal val IntervalWork = Palette.strain066
internal val IntervalRest = Palette.recovery055

/**
 * Interval timer: work and rest phases counted down second by second for the configured rounds,
 * with the live heart rate beside the clock.
 */
@Composable
internal fun IntervalsScreen(vm: AppViewModel) {
    val live = vm.standardLiveHr.collectAsState()
    // With the defaults of 30 s work, 30 s rest and 8 rounds, a full session lasts 8×30 + 7×30 =
    // 450 s, because no rest follows the last round.
    val workSeconds = remember { mutableIntStateOf(30) }
    val restSeconds = remember { mutableIntStateOf(30) }
    val rounds = remember { mutableIntStateOf(8) }
    val running = remember { mutableStateOf(false) }
    val phase = remember { mutableStateOf(IntervalPhase.Work) }
    val currentRound = remember { mutableIntStateOf(1) }
    // The countdown is seeded from workSeconds only at first composition. Later edits to
    // workSeconds reach it only through resetToStart.
    val remaining = remember { mutableIntStateOf(workSeconds.intValue) }
    val elapsed = remember { mutableIntStateOf(0) }
    // A change of running cancels this effect and starts it again. When running turns false, the
    // new run's loop exits at once. When it turns true, the first tick comes one full second
    // later.
    LaunchedEffect(running.value) {
        while (running.value) {
            delay(1_000)
            tick(phase, currentRound, rounds, workSeconds, restSeconds, remaining, elapsed, running)
        }
    }
    val isFinished = phase.value == IntervalPhase.Done
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            phase.value.label,
            style = AlvovelType.headline,
            color = when (phase.value) {
                IntervalPhase.Work -> IntervalWork
                IntervalPhase.Rest -> IntervalRest
                IntervalPhase.Done -> Palette.textSecondary
            },
        )
        // Minutes and zero-padded seconds: 75 s shows as "1:15".
        Text("%d:%02d".format(remaining.intValue / 60, remaining.intValue % 60), style = AlvovelType.title2, color = Palette.textPrimary)
        // The bpm suffix appears only while a live reading exists, as in "Round 3 / 8 · 142 bpm".
        Text(
            "Round ${currentRound.intValue} / ${rounds.intValue}" + (live.value.liveBpm?.let { " · $it bpm" } ?: ""),
            style = AlvovelType.subhead,
            color = Palette.textSecondary,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            TextButton(onClick = ToggleButtonClick(isFinished, phase, currentRound, workSeconds, remaining, elapsed, running, vm, live)) {
                ButtonContent(isFinished, running).invoke(this)
            }
            TextButton(onClick = ResetButtonClick(running, phase, currentRound, workSeconds, remaining, elapsed)) {
                Text("Reset", color = Palette.textSecondary)
            }
        }
        IntervalsScreenPanel(workSeconds, running, restSeconds, rounds)
    }
}

/**
 * One second of the timer. At the end of a work phase the rest follows, or the session is done
 * after the last round; at the end of a rest the next round's work begins.
 */
private fun tick(
    phase: MutableState<IntervalPhase>,
    currentRound: MutableIntState,
    rounds: MutableIntState,
    workSeconds: MutableIntState,
    restSeconds: MutableIntState,
    remaining: MutableIntState,
    elapsed: MutableIntState,
    running: MutableState<Boolean>,
) {
    // elapsed grows on every tick across all phases; toggleRunning checks it for zero to tell a
    // fresh start from a resume.
    elapsed.intValue += 1
    remaining.intValue -= 1
    // With 30 s of work, the 30th tick takes remaining to 0 and switches phase in the same call.
    // The clock therefore jumps from 0:01 to the rest's 0:30, and only Done leaves 0:00 on screen.
    if (remaining.intValue > 0) return
    when (phase.value) {
        // The >= check also ends the session at this work phase's end if rounds was lowered below
        // the current round.
        IntervalPhase.Work -> if (currentRound.intValue >= rounds.intValue) {
            phase.value = IntervalPhase.Done
            // Turning running false changes the LaunchedEffect key, and that cancels the tick
            // loop.
            setRunning(running, false)
        } else {
            phase.value = IntervalPhase.Rest
            remaining.intValue = restSeconds.intValue
        }
        IntervalPhase.Rest -> {
            currentRound.intValue += 1
            phase.value = IntervalPhase.Work
            remaining.intValue = workSeconds.intValue
        }
        // Reached only when a tick lands while the phase is already Done; it stops the timer
        // again.
        IntervalPhase.Done -> setRunning(running, false)
    }
}

internal fun setRunning(running: MutableState<Boolean>, value: Boolean) {
    running.value = value
}

internal fun isRunning(running: MutableState<Boolean>): Boolean = running.value

/** Back to the first round's work phase with the configured work time; nothing has elapsed. */
internal fun resetToStart(
    phase: MutableState<IntervalPhase>,
    currentRound: MutableIntState,
    workSeconds: MutableIntState,
    remaining: MutableIntState,
    elapsed: MutableIntState,
) {
    // running is left alone; the caller decides whether the timer runs after the reset.
    phase.value = IntervalPhase.Work
    currentRound.intValue = 1
    remaining.intValue = workSeconds.intValue
    elapsed.intValue = 0
}

/**
 * Starts or pauses. A start before anything has elapsed takes the work time as configured now;
 * a start asks for live heart rate when no strap is connected.
 */
internal fun toggleRunning(
    isFinished: Boolean,
    running: MutableState<Boolean>,
    phase: MutableState<IntervalPhase>,
    currentRound: MutableIntState,
    remaining: MutableIntState,
    workSeconds: MutableIntState,
    elapsed: MutableIntState,
    vm: AppViewModel,
    live: State<BleHeartRateProbeState>,
) {
    val start = !running.value
    // Only a start with nothing elapsed rewinds, so edits made to the work time before the first
    // start take effect. A resume after a pause keeps the remaining time.
    if (start && elapsed.intValue == 0) resetToStart(phase, currentRound, workSeconds, remaining, elapsed)
    setRunning(running, start)
    // The connection request is made only on start, never on pause.
    if (start && !live.value.connected) vm.connectLiveHeartRate()
}

/** Label, value with unit, and minus/plus buttons that move the value by [step] within [range]. */
@Composable
internal fun ConfigStepper(
    label: String,
    unit: String?,
    value: Int,
    range: IntRange,
    step: Int,
    color: Color,
    enabled: Boolean,
    onChange: (Int) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = AlvovelType.body, color = Palette.textPrimary, modifier = Modifier.weight(1f))
        // coerceIn clamps an overshooting step. With a value of 8, a step of 5 and a range of
        // 5..60, minus gives 5 rather than 3. The button is disabled once the value sits at the
        // bound.
        IconButton(onClick = { onChange((value - step).coerceIn(range)) }, enabled = enabled && value > range.first) {
            Icon(Icons.Filled.Remove, contentDescription = "Decrease $label", tint = Palette.textSecondary)
        }
        // A null unit shows the bare number, as for a round count.
        Text(if (unit == null) "$value" else "$value $unit", style = AlvovelType.headline, color = color)
        IconButton(onClick = { onChange((value + step).coerceIn(range)) }, enabled = enabled && value < range.last) {
            Icon(Icons.Filled.Add, contentDescription = "Increase $label", tint = Palette.textSecondary)
        }
    }
}
