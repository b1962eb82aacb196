/*
 * Shows one vital sign in detail. The screen loads today's source-truth resolution for `vitalKey`
 * once per view model and key. It also collects the daily body metrics to list the sign's last
 * fourteen days. If the key matches no entry in `vitalSigns`, the title falls back to the loaded
 * label or the raw key, and no history appears.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.alvovel.data.SourceTruthMetric
import java.time.LocalDate

/**
 * One signal in detail: today's value as source truth resolved it, which source won and why, what
 * each source reported, and the signal's readings over the last two weeks.
 */
@Composable
internal fun VitalDetailScreen(
    viewModel: AppViewModel,
    vitalKey: String,
    onBack: () -> Unit,
) {
    // Null when no sign has this key; the title still shows and the history list is skipped.
    val sign = vitalSigns.firstOrNull { it.key == vitalKey }
    val today = LocalDate.now().toString()
    // Reloads only when the view model or key changes. A failed load becomes null, which hides the
    // value, winner and candidate rows.
    val metric by produceState<SourceTruthMetric?>(null, viewModel, vitalKey) {
        value = runCatching { loadVitalDetailMetric(viewModel, today, vitalKey) }.getOrNull()
    }
    // Remembered per view model so the collected flow is not recreated on each recomposition.
    val daysFlow = remember(viewModel) { viewModel.repo.bodyDaysFlow(viewModel.deviceId) }
    val days by daysFlow.collectAsState(initial = emptyList())
    // Thirteen days back plus today gives the two-week window. The comparison is on date strings,
    // as in the trends filter.
    val from = LocalDate.now().minusDays(13).toString()
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.Filled.ChevronLeft, alvovelText("Back", "Retour"), tint = Palette.textPrimary)
            }
            // Prefers the sign's label, then the loaded metric's label, then the key itself.
            Text(sign?.label ?: metric?.label ?: vitalKey, color = Palette.textPrimary, style = AlvovelType.title2)
        }
        metric?.let { m ->
            Text(m.finalValue, color = Palette.textPrimary, style = AlvovelType.title1)
            Text("${m.winnerLabel} · ${m.confidence}", color = Palette.textSecondary, style = AlvovelType.subhead)
            Text(m.explanation, color = Palette.textSecondary, style = AlvovelType.footnote)
            m.candidates.forEach { c ->
                Row(Modifier.fillMaxWidth()) {
                    Text(c.sourceLabel, color = Palette.textSecondary, modifier = Modifier.weight(1f), style = AlvovelType.subhead)
                    Text(c.value, color = Palette.textPrimary, style = AlvovelType.subhead)
                }
            }
        }
        if (sign != null) {
            // Newest day first; days for which the sign's history gives null are skipped rather
            // than shown empty.
            days.filter { it.day >= from }.sortedByDescending { it.day }.forEach { d ->
                sign.history(d)?.let { v ->
                    Row(Modifier.fillMaxWidth()) {
                        Text(d.day, color = Palette.textSecondary, modifier = Modifier.weight(1f), style = AlvovelType.subhead)
                        // The unit follows a space even when empty, so an empty unit leaves a
                        // trailing space.
                        Text("${sign.format(v)} ${sign.unit}", color = Palette.textPrimary, style = AlvovelType.subhead)
                    }
                }
            }
        }
    }
}
