/*
 * Shows the interval-timer settings as three steppers for work seconds, rest seconds and rounds.
 * Each stepper writes its new value straight into the state holder the caller passed in. The
 * running flag disables all three steppers and shows a hint to pause.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.IntervalsScreenPanel(
    workSeconds: MutableIntState,
    running: MutableState<Boolean>,
    restSeconds: MutableIntState,
    rounds: MutableIntState
) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Overline("Configure")
        // Work and rest both pass the range 5..600 with a step of 5, each with its own colour.
        ConfigStepper(
            "Work", "sec", workSeconds.intValue, 5..600, 5, IntervalWork,
            enabled = !running.value,
            onChange = { workSeconds.intValue = it }
        )
        RowDivider()
        ConfigStepper(
            "Rest", "sec", restSeconds.intValue, 5..600, 5, IntervalRest,
            enabled = !running.value,
            onChange = { restSeconds.intValue = it }
        )
        RowDivider()
        // Rounds pass the range 1..30 with a step of 1, a null unit label and plain white.
        ConfigStepper(
            "Rounds", null, rounds.intValue, 1..30, 1, Color.White,
            enabled = !running.value,
            onChange = { rounds.intValue = it }
        )
        // Steppers are locked while the timer runs
        if (running.value) {
            // This hint appears only while running is true, in white dimmed to 0.46 alpha.
            Text(
                "Pause to change work, rest, or rounds.",
                style = AlvovelType.footnote,
                color = Color.White.copy(alpha = 0.46f)
            )
        }
    }
}
