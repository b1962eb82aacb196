/*
 * Shows the smart alarm settings: an on/off switch, the latest wake time moved in 15-minute steps,
 * a window length picked from four presets, and the next scheduled window when one is stored. The
 * three settings come from view model flows collected as state, and changes go out through handler
 * objects built once per view model and context. Whether exact alarms can be scheduled is held in
 * one MutableState shared by the toggle and the access handler, and the access button shows while
 * it is false.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Wake Window: the phone alarm's switch, its latest wake time and the window before it in which
 * live heart rate may wake earlier; asks for exact-alarm access while it is missing.
 */
@Composable
internal fun SmartAlarmScreen(viewModel: AppViewModel) {
    val context = LocalContext.current
    // Collected as Compose state, so a new value from the view model redraws the switch, the time
    // and the window presets.
    val enabled by viewModel._smartAlarmEnabled.collectAsState()
    val target by viewModel._smartAlarmTargetMinutes.collectAsState()
    val window by viewModel._smartAlarmWindowMinutes.collectAsState()
    // Read from the view model once per viewModel; the same state object goes to the toggle and
    // access handlers, and its value decides whether the access button is shown.
    val canSchedule = remember(viewModel) { mutableStateOf(viewModel.canScheduleExactAlarms()) }
    // Remembered so the Switch and buttons get the same handler instances across recompositions.
    val onToggle = remember(viewModel, context) { SmartAlarmPhoneToggle(viewModel, context, canSchedule) }
    val onTarget = remember(viewModel) { SmartAlarmTargetMinutes(viewModel) }
    val onWindow = remember(viewModel) { SmartAlarmWindowMinutes(viewModel) }
    val fmt = remember { DateTimeFormatter.ofPattern("EEE HH:mm").withZone(ZoneId.systemDefault()) }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            alvovelText(
                "The phone rings at the wake time at the latest, and earlier inside the window when live heart rate shows lighter sleep.",
                "Le téléphone sonne au plus tard à l'heure de réveil, et plus tôt dans la fenêtre quand la fréquence cardiaque en direct montre un sommeil plus léger.",
            ),
            color = Palette.textSecondary,
            style = AlvovelType.subhead,
        )
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(alvovelText("Phone alarm", "Alarme du téléphone"), color = Palette.textPrimary, style = AlvovelType.body, modifier = Modifier.weight(1f))
            Switch(checked = enabled, onCheckedChange = onToggle)
        }
        if (!canSchedule.value) {
            // Shown only while canSchedule holds false.
            TextButton(onClick = SmartAlarmRequestAccess(context, viewModel, canSchedule)) {
                Text(alvovelText("Allow exact alarms", "Autoriser les alarmes exactes"))
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(alvovelText("Wake by", "Réveil au plus tard"), color = Palette.textPrimary, style = AlvovelType.body, modifier = Modifier.weight(1f))
            // Target is minutes since midnight; each button passes the current value moved by 15,
            // so 420 becomes 405 or 435, and any limit is left to the handler.
            TextButton(onClick = { onTarget(target - 15) }) { Text("−15") }
            // Splits minutes into hours and minutes: 405 shows as 06:45.
            Text("%02d:%02d".format(target / 60, target % 60), color = Palette.textPrimary, style = AlvovelType.headline)
            TextButton(onClick = { onTarget(target + 15) }) { Text("+15") }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(alvovelText("Window", "Fenêtre"), color = Palette.textPrimary, style = AlvovelType.body, modifier = Modifier.weight(1f))
            // Only the preset equal to the current window is highlighted; a stored window outside
            // these four highlights none.
            listOf(15, 20, 30, 45).forEach { m ->
                TextButton(onClick = { onWindow(m) }) {
                    Text("$m min", color = if (m == window) Palette.accent else Palette.textSecondary)
                }
            }
        }
        // The schedule lives in preferences, which Compose does not observe. The remember's keys read the three
        // settings here (the window is otherwise read only inside its buttons), so this line is drawn again when one changes.
        val store = remember(enabled, target, window) { viewModel.smartAlarmStore }
        // Shown only when the alarm is on and a deadline greater than zero is stored.
        if (enabled && store.scheduledDeadlineMs > 0L) {
            // Formats the stored window start and deadline, both epoch milliseconds, as weekday
            // and time in the system zone.
            Text(
                alvovelText("Next window: ", "Prochaine fenêtre : ") +
                    "${fmt.format(Instant.ofEpochMilli(store.scheduledWindowStartMs))}–${fmt.format(Instant.ofEpochMilli(store.scheduledDeadlineMs))}",
                color = Palette.textSecondary,
                style = AlvovelType.caption,
            )
        }
    }
}
