package app.alvovel.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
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
import app.alvovel.data.SleepSession
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// Named SleepTab.kt: a SleepScreen.kt would clash with the hand-written ComposableSingletons$SleepScreenKt.

/** Sleep tab: the last two weeks of nights, newest first, each deletable after a confirmation. */
@Composable
internal fun SleepScreen(
    viewModel: AppViewModel,
    onOpenSmartAlarm: () -> Unit,
) {
    var nights by remember { mutableStateOf(emptyList<SleepSession>()) }
    var reload by remember { mutableIntStateOf(0) }
    var pendingDelete by remember { mutableStateOf<SleepSession?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(reload) {
        val now = System.currentTimeMillis() / 1000
        nights = viewModel.repo.bodySleepSessionsEnding(now - 14 * 86_400L, now).reversed()
    }
    val fmt = remember { DateTimeFormatter.ofPattern("EEE d MMM HH:mm").withZone(ZoneId.systemDefault()) }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item { TextButton(onClick = onOpenSmartAlarm) { Text(alvovelDisplayText("Smart alarm")) } }
        items(nights) { s ->
            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "${fmt.format(Instant.ofEpochSecond(s.startTs))} · ${(s.endTs - s.startTs) / 3600}h ${((s.endTs - s.startTs) / 60) % 60}m",
                        color = Palette.textPrimary,
                        style = AlvovelType.body,
                    )
                    if (s.stagesJSON == null) ComposableSingletonsSleepScreen1()
                }
                TextButton(onClick = { pendingDelete = s }, content = ComposableSingletonsSleepScreen4)
            }
        }
    }
    pendingDelete?.let { s ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = ComposableSingletonsSleepScreen6,
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete = null
                    scope.launch {
                        viewModel.deleteSleepSession(s)
                        reload++
                    }
                }, content = ComposableSingletonsSleepScreen4)
            },
            dismissButton = { TextButton(onClick = { pendingDelete = null }, content = ComposableSingletonsSleepScreen5) },
        )
    }
}
