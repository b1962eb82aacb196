/*
 * Shows a Smart alarm button, then the nights that ended in the last 14 days, newest first, each
 * with its time span, sleep score, stored day metrics and Edit and Delete buttons, then four CSV
 * export buttons. A LaunchedEffect keyed on the reload counter loads the nights, the day metrics
 * and a day-to-score map. Editing or deleting a night writes through the view model and then bumps
 * that counter so the list reloads. Dialogs follow nullable state: a non-null export message,
 * night being edited or night pending deletion shows the matching dialog, and clearing it hides
 * that dialog.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.alvovel.data.DailyMetric
import app.alvovel.data.SleepSession
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// Named SleepTab.kt: a SleepScreen.kt would clash with the hand-written ComposableSingletons$SleepScreenKt.

/**
 * Sleep tab: the last two weeks of nights, newest first, each with its sleep score and metrics,
 * its times adjustable and deletable after a confirmation; the sleep CSV exports below.
 */
@Composable
internal fun SleepScreen(
    viewModel: AppViewModel,
    onOpenSmartAlarm: () -> Unit,
) {
    var nights by remember { mutableStateOf(emptyList<SleepSession>()) }
    // Bumping this counter is the only thing that makes the load below run again; it is
    // incremented after an edit or a delete completes.
    var reload by remember { mutableIntStateOf(0) }
    var pendingDelete by remember { mutableStateOf<SleepSession?>(null) }
    var editing by remember { mutableStateOf<SleepSession?>(null) }
    var days by remember { mutableStateOf(emptyList<DailyMetric>()) }
    var scoresByDay by remember { mutableStateOf(emptyMap<String, Double>()) }
    var exportMessage by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Runs once on entry and again whenever reload changes; a change during a load cancels the
    // running load and starts a new one.
    LaunchedEffect(reload) {
        val now = System.currentTimeMillis() / 1000
        // The window is the last 14 × 86,400 = 1,209,600 seconds; the sessions are reversed so the
        // newest night comes first.
        nights = viewModel.repo.bodySleepSessionsEnding(now - 14 * 86_400L, now).reversed()
        days = viewModel.repo.bodyDays(viewModel.deviceId)
        // Days with no cached bundle are dropped by mapNotNull; if two entries share a day key,
        // toMap keeps the last one.
        scoresByDay = days.mapNotNull { d -> viewModel.cachedDailyBundle(d, days)?.let(VisibleSleepScoreByDay) }.toMap()
    }
    // Remembered so the formatter is not rebuilt on every recomposition; it keeps the zone that
    // was current when first composed.
    val fmt = remember { DateTimeFormatter.ofPattern("EEE d MMM HH:mm").withZone(ZoneId.systemDefault()) }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item { TextButton(onClick = onOpenSmartAlarm) { Text(alvovelDisplayText("Smart alarm")) } }
        items(nights) { s ->
            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // Duration uses integer division and drops leftover seconds: 23:10 to 06:55 is
                    // 27,900 s, giving 7h and 465 % 60 = 45m.
                    Text(
                        "${fmt.format(Instant.ofEpochSecond(s.startTs))} · ${(s.endTs - s.startTs) / 3600}h ${((s.endTs - s.startTs) / 60) % 60}m",
                        color = Palette.textPrimary,
                        style = AlvovelType.body,
                    )
                    // The night belongs to the day it ends on.
                    val dayKey = Instant.ofEpochSecond(s.endTs).atZone(ZoneId.systemDefault()).toLocalDate().toString()
                    // Matches the wake day's ISO date string; null when no stored day metric
                    // exists, which also hides the metrics line below.
                    val day = days.firstOrNull { it.day == dayKey }
                    // The score line is drawn only when a performance value comes back; the
                    // profile age is passed as a Double.
                    bodySleepPerformanceOrExplicit(day, days, exactSleepPerformanceScore(scoresByDay, dayKey), viewModel.profileStore.age.toDouble())?.let {
                        Text(alvovelText("Sleep score ${sleepMetricSpec1(it)}", "Score de sommeil ${sleepMetricSpec1(it)}"), color = Palette.accent, style = AlvovelType.subhead)
                    }
                    day?.let { SleepNightMetrics(it) }
                    // Sessions without stage JSON get an extra notice line.
                    if (s.stagesJSON == null) ComposableSingletonsSleepScreenKt.noStageDataText()
                }
                // Only sets state; the edit and delete dialogs are drawn after the list from
                // editing and pendingDelete.
                TextButton(onClick = { editing = s }) { Text(alvovelText("Edit", "Modifier"), color = Palette.accent) }
                TextButton(onClick = { pendingDelete = s }, content = ComposableSingletonsSleepScreenKt.deleteSleepLabel)
            }
        }
        item {
            Column {
                // The suspending exports run in the screen's scope, and each reports by setting
                // exportMessage, which opens the dialog below.
                TextButton(onClick = { scope.launch { exportSleepFeaturesCsv(viewModel) { exportMessage = it } } }) { Text(alvovelDisplayText("Export sleep features CSV")) }
                TextButton(onClick = { scope.launch { viewModel.exportAllSleepFeaturesCsv { exportMessage = it } } }) { Text(alvovelDisplayText("Export all nights' features CSV")) }
                // This export is called directly rather than launched in a coroutine.
                TextButton(onClick = { viewModel.exportRrIntervalsCsv { exportMessage = it } }) { Text(alvovelDisplayText("Export R-R intervals CSV")) }
                TextButton(onClick = { scope.launch { exportSleepDepthCsv(viewModel) { exportMessage = it } } }) { Text(alvovelDisplayText("Export sleep depth CSV")) }
            }
        }
    }
    // Dismissing or pressing OK clears the message, which removes the dialog.
    exportMessage?.let { message ->
        AlertDialog(
            onDismissRequest = { exportMessage = null },
            text = { Text(message, style = AlvovelType.subhead) },
            confirmButton = { TextButton(onClick = { exportMessage = null }) { ComposableSingletonsSleepScreenKt.okLabel() } },
        )
    }
    editing?.let { s ->
        SleepTimesDialog(s, onDismiss = { editing = null }) { start, end ->
            editing = null
            // editing is cleared first so the dialog closes at once; the update finishes before
            // reload is bumped, so the reload reads the new times.
            scope.launch {
                sleepSessionTimesUpdate(viewModel, s, start, end)
                reload++
            }
        }
    }
    pendingDelete?.let { s ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = ComposableSingletonsSleepScreenKt.deleteSleepSessionTitle,
            text = ComposableSingletonsSleepScreenKt.deleteSleepMessage,
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete = null
                    scope.launch {
                        // pendingDelete is cleared before the delete starts, and the list reloads
                        // only after the delete returns.
                        viewModel.deleteSleepSession(s)
                        reload++
                    }
                }, content = ComposableSingletonsSleepScreenKt.deleteSleepLabel)
            },
            dismissButton = { TextButton(onClick = { pendingDelete = null }, content = ComposableSingletonsSleepScreenKt.cancelSleepDeleteLabel) },
        )
    }
}

/** The night's stored metrics: efficiency, deep, REM and light minutes, resting HR, HRV and breathing. */
@Composable
private fun SleepNightMetrics(day: DailyMetric) {
    // Each metric is added only when non-null. Efficiency above 1.0 is taken as already a
    // percentage and anything else as a fraction: 0.92 becomes 92, 92.0 stays 92, and exactly 1.0
    // becomes 100.
    val parts = listOfNotNull(
        day.efficiency?.let { "${sleepMetricSpec2(if (it > 1.0) it else it * 100.0)}% efficient" },
        day.deepMin?.let { "deep ${sleepMetricSpec3(it)}m" },
        day.remMin?.let { "REM ${sleepMetricSpec4(it)}m" },
        day.lightMin?.let { "light ${sleepMetricSpec5(it)}m" },
        day.restingHr?.let { "RHR ${sleepMetricSpec8(it.toDouble())}" },
        day.avgHrv?.let { "HRV ${sleepMetricSpec6(it)} ms" },
        day.respRateBpm?.let { "resp ${sleepMetricSpec7(it)}/min" },
    )
    // With no metrics nothing is drawn, not even an empty line.
    if (parts.isNotEmpty()) Text(parts.joinToString(" · "), color = Palette.textSecondary, style = AlvovelType.caption)
}

/**
 * Adjusts a night's bedtime and wake time (HH:mm): the bedtime stays on the night's start date and
 * the wake time on its end date.
 */
@Composable
private fun SleepTimesDialog(session: SleepSession, onDismiss: () -> Unit, onSave: (Long, Long) -> Unit) {
    // Start and end are recomputed from the session on each recomposition, so Reset always returns
    // to the stored times.
    val zone = ZoneId.systemDefault()
    val hm = remember { DateTimeFormatter.ofPattern("HH:mm") }
    val start = Instant.ofEpochSecond(session.startTs).atZone(zone)
    val end = Instant.ofEpochSecond(session.endTs).atZone(zone)
    // The fields start at the stored clock times; the dialog leaves composition when editing is
    // cleared, so each opening starts fresh.
    var bed by remember { mutableStateOf(hm.format(start)) }
    var wake by remember { mutableStateOf(hm.format(end)) }
    // Only the time of day is replaced, on the original date: for a night from Mon 23:10 to Tue
    // 06:55, bedtime 22:45 gives Mon 22:45. Text that does not parse as HH:mm makes the value
    // null.
    val newStart = runCatching { start.with(LocalTime.parse(bed, hm)).toEpochSecond() }.getOrNull()
    val newEnd = runCatching { end.with(LocalTime.parse(wake, hm)).toEpochSecond() }.getOrNull()
    // Accept is enabled only when both times parse and the new end is after the new start; for a
    // night whose start and end share a date, bed 23:30 with wake 06:00 stays disabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsSleepScreenKt.adjustSleepTimesTitle,
        text = {
            Column {
                OutlinedTextField(bed, { bed = it }, label = { Text(alvovelText("Bedtime (HH:mm)", "Coucher (HH:mm)")) }, singleLine = true)
                OutlinedTextField(wake, { wake = it }, label = { Text(alvovelText("Wake (HH:mm)", "Réveil (HH:mm)")) }, singleLine = true)
                Row {
                    // Puts both fields back to the session's stored times.
                    TextButton(onClick = {
                        bed = hm.format(start)
                        wake = hm.format(end)
                    }, content = ComposableSingletonsSleepScreenKt.resetLabel)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { if (newStart != null && newEnd != null) onSave(newStart, newEnd) },
                enabled = newStart != null && newEnd != null && newEnd > newStart,
            ) { ComposableSingletonsSleepScreenKt.acceptLabel() }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsSleepScreenKt.cancelLabel) },
    )
}
