package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.alvovel.data.DailyMetric
import app.alvovel.data.SourceTruthSnapshot
import java.time.LocalDate

/** One signal on the Signals screen: which days carry it, how it reads, and how its range reads. */
internal class VitalSign(
    val key: String,
    val label: String,
    val unit: String,
    val present: (DailyMetric) -> Boolean,
    val value: (DailyMetric) -> Double?,
    val format: (Double) -> String,
    val history: (DailyMetric) -> Double?,
    val rangeCaption: (Double) -> String,
)

internal val vitalSigns: List<VitalSign>
    @Composable get() = listOf(
        VitalSign("hrv", alvovelText("HRV", "VFC"), "ms", LatestVitalsAvgHrvPresent, VitalsForAvgHrv, VitalsForRoundedInt, VitalsForHrvHistory, VitalsForHrvRangeCaption),
        VitalSign("rhr", alvovelText("Resting HR", "FC au repos"), "bpm", LatestVitalsRestingHrPresent, VitalsForRestingHr, VitalsForRoundedIntSecond, VitalsForRhrHistory, VitalsForRhrRangeCaption),
        VitalSign("respRate", alvovelText("Respiration", "Respiration"), "rpm", LatestVitalsRespRatePresent, VitalsForRespRate, VitalsForFormat1Decimal, VitalsForRespHistory, VitalsForRespRangeCaption),
        VitalSign("spo2", "SpO2", "%", LatestVitalsSpo2Present, VitalsForSpo2, VitalsForFormat0Decimal, VitalsForSpo2Second, VitalsForSpo2RangeCaption),
        VitalSign("skinTemp", alvovelText("Skin temp", "Temp. cutanée"), "C", LatestVitalsSkinTempPresent, VitalsForSkinHistory, VitalsForFormat1Decimal, VitalsForSkinHistory, VitalsForFormat1Decimal),
    )

/** The signal keys are the app's; source truth names some of them differently. */
internal fun vitalSourceTruthKey(key: String): String = when (key) {
    "respRate" -> "resp"
    "skinTemp" -> "temp"
    else -> key
}

/** The latest day that carries the signal, so a signal missing today still shows its last reading. */
internal fun latestVitalDay(days: List<DailyMetric>, sign: VitalSign): DailyMetric? =
    days.filter(sign.present).maxByOrNull { it.day }

/**
 * Signals: each vital's latest reading with its day, its range over the last 30 days and the
 * source that today's value came from; tapping a vital opens its detail.
 */
@Composable
internal fun VitalSignsScreen(
    viewModel: AppViewModel,
    onOpenVital: (String) -> Unit,
) {
    val daysFlow = remember(viewModel) { viewModel.repo.bodyDaysFlow(viewModel.deviceId) }
    val days by daysFlow.collectAsState(initial = emptyList())
    val today = LocalDate.now().toString()
    val snapshot by produceState<SourceTruthSnapshot?>(null, viewModel, days) {
        value = runCatching { loadVitalSignsSnapshot(viewModel, today) }.getOrNull()
    }
    val from = LocalDate.now().minusDays(29).toString()
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        vitalSigns.forEach { sign ->
            val latest = latestVitalDay(days, sign)
            val reading = latest?.let(sign.value)
            val range = days.filter { it.day >= from }.mapNotNull(sign.history)
            val source = snapshot?.metrics?.firstOrNull { it.key == vitalSourceTruthKey(sign.key) }
                ?.takeIf { it.winnerSourceId != null }?.winnerLabel
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(Palette.surfaceRaised)
                    .clickable { onOpenVital(sign.key) }
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(sign.label, color = Palette.textSecondary, modifier = Modifier.weight(1f), style = AlvovelType.subhead)
                    Text(
                        reading?.let { "${sign.format(it)} ${sign.unit}" } ?: "—",
                        color = if (reading == null) Color.White.copy(alpha = 0.36f) else Palette.textPrimary,
                        style = AlvovelType.headline,
                    )
                }
                if (latest != null && latest.day != today) {
                    Text(alvovelText("Last reading ${latest.day}", "Dernière mesure ${latest.day}"), color = Palette.textSecondary, style = AlvovelType.caption)
                }
                if (range.size >= 2) {
                    Text(
                        alvovelText("30 days: ", "30 jours : ") + "${sign.rangeCaption(range.min())}–${sign.rangeCaption(range.max())} ${sign.unit}",
                        color = Palette.textSecondary,
                        style = AlvovelType.caption,
                    )
                }
                if (source != null) {
                    Text(alvovelText("Source: $source", "Source : $source"), color = Palette.textSecondary, style = AlvovelType.caption)
                }
            }
        }
    }
}
