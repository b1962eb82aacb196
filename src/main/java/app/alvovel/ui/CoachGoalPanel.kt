/*
 * Renders the event-goal card for a coaching screen from a precomputed GoalTrainingPlanState and
 * an optional GoalSimulationEngine.State, and hosts the dialog that edits the stored goal. The
 * panel never computes plan values itself. Editing reads the current AthleteGoalConfig from
 * AthleteGoalStore. Saving or removing writes back to that store, closes the dialog and calls
 * onChanged so the caller can rebuild the state passed in. The cinematic flag is threaded through
 * every helper and swaps theme Palette colors for fixed dark-surface colors.
 */
package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.alvovel.analytics.AthleteGoalConfig
import app.alvovel.analytics.AthleteGoalStore
import app.alvovel.analytics.GoalEventType
import app.alvovel.analytics.GoalSimulationEngine
import app.alvovel.analytics.GoalTrainingPlanState
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

@Composable
fun CoachGoalPanel(
    state: GoalTrainingPlanState,
    simulation: GoalSimulationEngine.State = GoalSimulationEngine.State.EMPTY,
    onChanged: () -> Unit,
    cinematic: Boolean = false,
) {
    val context = LocalContext.current
    // Local flag that decides whether CoachGoalDialog is composed. It is reset to false only by
    // the dialog's dismiss, save and clear callbacks.
    var editing by remember { mutableStateOf(false) }

    CoachGoalSurface(cinematic) {
        Column(verticalArrangement = Arrangement.spacedBy(11.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Overline("EVENT GOAL", color = Palette.accent)
                    Text(
                        if (state.configured) "${state.eventLabel} · ${state.phase?.name?.lowercase(Locale.US)?.replaceFirstChar { it.uppercase() }}" else "Build a goal-aware plan",
                        style = AlvovelType.headline,
                        color = if (cinematic) Color.White else Palette.textPrimary,
                    )
                }
                TextButton(onClick = { editing = true }) {
                    coachGoalButtonLabel(state)
                }
            }

            if (state.configured) {
                // A negative day count, meaning the event date has passed, is clamped to 0 before
                // display.
                CoachGoalLine("Event", "${state.eventDate} · ${state.daysToEvent?.coerceAtLeast(0)} days", cinematic)
                // The status name has underscores turned into spaces, so A_B shows as "a b".
                // Preparation days are divided by 7 using integer division, so 60 days shows as an
                // 8-week minimum.
                state.timelineStatus?.let { CoachGoalLine("Runway", "${it.name.lowercase(Locale.US).replace('_', ' ')} · ${state.minimumPreparationDays?.let { d -> d / 7 }}-week planning minimum", cinematic) }
                state.weekPurpose?.let { CoachGoalLine("This week", it, cinematic) }
                CoachGoalLine("Today", state.todayTitle.orEmpty(), cinematic)
                state.nextSessionTitle?.let { CoachGoalLine("Next", "$it · ${state.nextSessionDate.orEmpty()}", cinematic) }
                CoachGoalLine("Plan", state.adaptation.orEmpty(), cinematic)
                state.progression?.let { CoachGoalLine("Progression", it, cinematic) }
                // The observed median is appended only when present: 240 planned and 210 observed
                // gives "240 planned minutes · recent median 210".
                state.weeklyMinutes?.let { minutes ->
                    val observed = state.observedWeeklyMinutes?.let { " · recent median $it" }.orEmpty()
                    CoachGoalLine("Week", "$minutes planned minutes$observed", cinematic)
                }
                // The projection row is hidden only for NOT_CONFIGURED; every other status shows
                // it.
                if (simulation.status != GoalSimulationEngine.Status.NOT_CONFIGURED) {
                    val projection = buildList {
                        simulation.finishExertionRange?.let { add("finish Exertion ${it.first}-${it.last}") }
                        simulation.finishCapacityRange?.let { add("Capacity ${it.first}-${it.last}") }
                        simulation.nextMorningRecoveryChangeRange?.let { range ->
                            val first = if (range.first > 0) "+${range.first}" else range.first.toString()
                            val last = if (range.last > 0) "+${range.last}" else range.last.toString()
                            add("next Recovery $first to $last")
                        }
                    }.joinToString(" · ").ifBlank { simulation.summary }
                    // Plan fit always comes first, followed by the range projection or summary,
                    // separated by " · ".
                    CoachGoalLine("If completed", listOf(simulation.planFit, projection).joinToString(" · "), cinematic)
                }
            } else {
                Text(
                    "Add the event, date and training you can already tolerate. Alvovel will organize purpose around the goal while today's body model keeps final control.",
                    style = AlvovelType.subhead,
                    color = if (cinematic) Color(0xFFB9CAD2) else Palette.textSecondary,
                )
            }
        }
    }

    // The store is read on each composition while the dialog is open. Because the dialog's
    // remember blocks keep their first values, later reads do not overwrite the user's edits.
    if (editing) {
        CoachGoalDialog(
            config = AthleteGoalStore.load(context),
            cinematic = cinematic,
            onDismiss = { editing = false },
            onSave = {
                AthleteGoalStore.save(context, it)
                editing = false
                onChanged()
            },
            onClear = if (state.configured) {
                {
                    // After clearing, the dialog is closed before onChanged lets the caller
                    // refresh state, which mirrors the order used by onSave.
                    AthleteGoalStore.clear(context)
                    editing = false
                    onChanged()
                }
            } else null,
        )
    }
}

/**
 * Wraps the panel content either in a hand-built translucent rounded box (cinematic) or in the
 * app's AlvovelCard with the accent color. Both variants use 18.dp of padding.
 */
@Composable
private fun CoachGoalSurface(cinematic: Boolean, content: @Composable () -> Unit) {
    if (cinematic) {
        // The same shape is used for the clip and the border, so the background and the outline
        // share their rounded corners.
        val shape = RoundedCornerShape(18.dp)
        Box(
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(Color(0xC20A1720))
                .border(1.dp, Color(0x574EE0CD), shape)
                .padding(18.dp),
            contentAlignment = Alignment.TopStart,
        ) { content() }
    } else {
        AlvovelCard(padding = 18.dp, accent = Palette.accent, content = content)
    }
}

/**
 * Lays out one label/value row, with the label taking 24% and the value 76% of the width, so
 * values wrap within their own column.
 */
@Composable
private fun CoachGoalLine(label: String, value: String, cinematic: Boolean = false) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Text(
            label.alvovelDisplayText(),
            style = AlvovelType.captionNumber,
            color = if (cinematic) Color(0xFF78929C) else Palette.textTertiary,
            modifier = Modifier.weight(0.24f),
        )
        Text(
            value,
            style = AlvovelType.subhead,
            color = if (cinematic) Color(0xFFD6E4E7) else Palette.textSecondary,
            modifier = Modifier.weight(0.76f),
        )
    }
}

/**
 * Holds the editable form for a goal. Each field is seeded from config, or from defaults when
 * config is null. Every value stays local until the confirm button hands them to saveGoal together
 * with onSave and an error setter.
 */
@Composable
private fun CoachGoalDialog(
    config: AthleteGoalConfig?,
    cinematic: Boolean,
    onDismiss: () -> Unit,
    onSave: (AthleteGoalConfig) -> Unit,
    onClear: (() -> Unit)?,
) {
    // With no stored config, the form starts at TEN_K, an event 12 weeks from today, 180 weekly
    // minutes, a 60-minute longest session, 4 days and a Sunday long session.
    var type by remember { mutableStateOf(config?.eventType ?: GoalEventType.TEN_K) }
    // LocalDate.toString yields ISO yyyy-MM-dd text, which matches the "YYYY-MM-DD" hint shown on
    // the date field.
    var date by remember { mutableStateOf(config?.eventDate ?: LocalDate.now().plusWeeks(12).toString()) }
    // Numeric inputs are kept as strings so the text fields can hold partial or invalid typing.
    // Conversion happens only when saveGoal is invoked.
    var weekly by remember { mutableStateOf((config?.currentWeeklyMinutes ?: 180).toString()) }
    var longest by remember { mutableStateOf((config?.longestRecentSessionMinutes ?: 60).toString()) }
    var days by remember { mutableStateOf((config?.availableDaysPerWeek ?: 4).toString()) }
    var longDay by remember { mutableStateOf(config?.longSessionDay ?: DayOfWeek.SUNDAY) }
    // Holds an error message only after saveGoal reports one through its callback; it is rendered
    // in critical color below the fields.
    var error by remember { mutableStateOf<String?>(null) }
    val surface = if (cinematic) Color(0xFF07141D) else Palette.surfaceOverlay

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                saveGoal(onSave, date, weekly, longest, days, longDay, type) { error = it }
            }) { saveButtonLabel(cinematic) }
        },
        dismissButton = {
            Row {
                // Shown only when the panel supplied a clear action, that is, when a goal is
                // already configured.
                onClear?.let { TextButton(onClear, content = ComposableSingletonsCoachGoalPanelKt.removeGoalLabel) }
                TextButton(onDismiss) { cancelButtonLabel(cinematic) }
            }
        },
        title = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Overline("EVENT PLAN", color = if (cinematic) Color(0xFF58E7C8) else Palette.accent)
                Text(
                    "Build toward something".alvovelDisplayText(),
                    style = AlvovelType.title2,
                    color = if (cinematic) Color.White else Palette.textPrimary,
                )
                Text(
                    "Give Alvovel your real starting point. Today\u2019s body model still decides how hard today should be.",
                    style = AlvovelType.footnote,
                    color = if (cinematic) Color(0xFF9CB0B8) else Palette.textSecondary,
                )
            }
        },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // GoalEventType.entries lists every event type in declaration order. The closed
                // field shows the selected type's label.
                GoalDropdown("Goal", "Choose the event or training outcome you want the plan to prepare for.", type.label, GoalEventType.entries, CoachGoalDialogTypeName, cinematic) { type = it }
                GoalField("Event date", "The day Alvovel is preparing you for.", date, { date = it }, KeyboardType.Number, "YYYY-MM-DD", cinematic)
                GoalField("Training you already tolerate", "Your normal weekly training now, not the volume you hope to reach.", weekly, { weekly = it }, KeyboardType.Number, "Minutes per week", cinematic)
                GoalField("Longest recent session", "The longest session you completed in the last four weeks.", longest, { longest = it }, KeyboardType.Number, "Minutes", cinematic)
                GoalField("Days available each week", "Choose a realistic number of training days from 2 to 7.", days, { days = it }, KeyboardType.Number, "2-7 days", cinematic)
                // DayOfWeek.entries runs from MONDAY to SUNDAY. The closed field shows the chosen
                // day through displayName in the device locale.
                GoalDropdown("Preferred long-session day", "Alvovel may move it when your measured safety gate closes.", longDay.displayName(), DayOfWeek.entries, CoachGoalDialogLongDayName, cinematic) { longDay = it }
                error?.let { Text(it, color = Palette.statusCritical, style = AlvovelType.footnote) }
                Text(
                    "Alvovel never treats this goal as permission to ignore recovery or symptoms. It will not silently raise the weekly volume you entered.",
                    style = AlvovelType.footnote,
                    color = if (cinematic) Color(0xFF7F969E) else Palette.textTertiary,
                )
            }
        },
        containerColor = surface,
    )
}

/**
 * Draws a titled single-line text field. The keyboard type only selects the soft keyboard layout
 * and does not restrict the characters that can be entered. Focused and unfocused colors match
 * except for the border.
 */
@Composable
private fun GoalField(label: String, supporting: String, value: String, onChange: (String) -> Unit, type: KeyboardType, hint: String, cinematic: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label.alvovelDisplayText(), style = AlvovelType.subhead, color = if (cinematic) Color.White else Palette.textPrimary)
        Text(supporting, style = AlvovelType.footnote, color = if (cinematic) Color(0xFF8EA4AD) else Palette.textTertiary)
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = AlvovelType.body,
            placeholder = { Text(hint) },
            keyboardOptions = KeyboardOptions(keyboardType = type),
            shape = RoundedCornerShape(12.dp),
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = if (cinematic) Color.White else Palette.textPrimary,
                unfocusedTextColor = if (cinematic) Color.White else Palette.textPrimary,
                focusedContainerColor = if (cinematic) Color(0xFF0B202A) else Color.Transparent,
                unfocusedContainerColor = if (cinematic) Color(0xFF0B202A) else Color.Transparent,
                cursorColor = if (cinematic) Color(0xFF58E7C8) else Palette.accent,
                focusedBorderColor = if (cinematic) Color(0xFF58E7C8) else Palette.accent,
                unfocusedBorderColor = if (cinematic) Color(0xFF29454F) else Palette.hairline,
                focusedPlaceholderColor = if (cinematic) Color(0xFF718991) else Palette.textTertiary,
                unfocusedPlaceholderColor = if (cinematic) Color(0xFF718991) else Palette.textTertiary,
            ),
        )
    }
}

/**
 * Generic picker. selected is the already-rendered text for the current choice, while name renders
 * each option in the menu. The expanded flag is local to each dropdown instance.
 */
@Composable
private fun <T> GoalDropdown(
    label: String,
    supporting: String,
    selected: String,
    values: List<T>,
    name: (T) -> String,
    cinematic: Boolean,
    onSelect: (T) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text(label.alvovelDisplayText(), style = AlvovelType.subhead, color = if (cinematic) Color.White else Palette.textPrimary)
        Text(supporting, style = AlvovelType.footnote, color = if (cinematic) Color(0xFF8EA4AD) else Palette.textTertiary)
        Row(
            Modifier
                .fillMaxWidth()
                .background(if (cinematic) Color(0xFF0B202A) else Palette.surfaceInset, RoundedCornerShape(12.dp))
                .border(1.dp, if (cinematic) Color(0xFF29454F) else Palette.hairline, RoundedCornerShape(12.dp))
                .clickable { expanded = true }
                .padding(horizontal = 14.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(selected, style = AlvovelType.body, color = if (cinematic) Color.White else Palette.textPrimary, modifier = Modifier.weight(1f))
            Icon(Icons.Filled.ArrowDropDown, null, tint = if (cinematic) Color(0xFF58E7C8) else Palette.textSecondary)
        }
        // The menu sits in its own Box after the row, so it opens anchored there rather than
        // inside the row's layout.
        Box {
            DropdownMenu(expanded, { expanded = false }, modifier = Modifier.background(if (cinematic) Color(0xFF0B202A) else Palette.surfaceOverlay)) {
                values.forEach { value ->
                    DropdownMenuItem(
                        text = { dropdownItemLabel(name(value), cinematic) },
                        onClick = { onSelect(value); expanded = false },
                    )
                }
            }
        }
    }
}

/**
 * Uses the device's default locale and the full style, so SUNDAY reads "Sunday" on an English
 * device and differs in other languages, unlike the Locale.US formatting used in the panel.
 */
internal fun DayOfWeek.displayName(): String =
    getDisplayName(TextStyle.FULL, Locale.getDefault())

/**
 * Renders a dropdown option's text in body style, white in cinematic mode and primary text color
 * otherwise.
 */
@Composable
private fun dropdownItemLabel(text: String, cinematic: Boolean) {
    Text(text, style = AlvovelType.body, color = if (cinematic) Color.White else Palette.textPrimary)
}
