package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.alvovel.data.DailyMetric
import java.time.LocalDate

/** Ranges longer than a month are deep longevity history, part of Alvovel Pro. */
internal fun TrendsRange.isPro(): Boolean = days == null || days > 30

/**
 * One series over [range]: when the range holds fewer than two readings it widens, through the
 * ranges in [allowed] only, to the first that holds two.
 */
internal fun resolveTrendsMetric(
    days: List<DailyMetric>,
    range: TrendsRange,
    allowed: List<TrendsRange>,
    select: (DailyMetric) -> Double?,
    language: AlvovelLanguage,
    today: LocalDate = LocalDate.now(),
): ResolvedMetric {
    fun points(r: TrendsRange): List<Pair<String, Double>> {
        val from = r.days?.let { today.minusDays(it - 1L).toString() }
        return days.filter { from == null || it.day >= from }.sortedBy { it.day }.mapNotNull { d -> select(d)?.let { d.day to it } }
    }
    val effective = range.widening.filter { it in allowed }.firstOrNull { points(it).size >= 2 } ?: range
    val p = points(effective)
    val widened = effective != range
    return ResolvedMetric(
        values = p.map { it.second },
        dates = p.map { it.first },
        effective = effective,
        widened = widened,
        caption = if (widened) language.choose("Too few readings: widened to ${effective.subtitle.lowercase()}", "Trop peu de mesures : période élargie (${effective.label})")
        else effective.subtitle,
    )
}

/**
 * Longevity: recovery, HRV, resting HR and exertion over a trailing range. Without Pro only the
 * week and month ranges open; the longer ones lead to Alvovel Pro.
 */
@Composable
internal fun TrendsScreen(
    viewModel: AppViewModel,
    onOpenLabs: () -> Unit,
    isPremium: Boolean,
    onGoPremium: () -> Unit,
) {
    val daysFlow = remember(viewModel) { viewModel.repo.bodyDaysFlow(viewModel.deviceId) }
    val days by daysFlow.collectAsState(initial = emptyList())
    var picked by rememberSaveable { mutableStateOf(TrendsRange.Month) }
    val allowed = TrendsRange.entries.filter { isPremium || !it.isPro() }
    // A Pro range picked before the subscription lapsed falls back to the month.
    val range = if (picked in allowed) picked else TrendsRange.Month
    val language = LocalAlvovelLanguage.current
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            TrendsRange.entries.forEach { r ->
                val locked = r !in allowed
                TextButton(onClick = { if (locked) onGoPremium() else picked = r }) {
                    Text(
                        r.label + if (locked) " · Pro" else "",
                        color = if (r == range) Palette.textPrimary else Palette.textSecondary,
                        style = AlvovelType.caption,
                    )
                }
            }
        }
        Text(range.subtitle, color = Palette.textSecondary, style = AlvovelType.subhead)
        TrendsMetricCard(alvovelText("Recovery", "Récupération"), "%", resolveTrendsMetric(days, range, allowed, TrendsRecoverySelector, language), TrendsRoundedLabelFormatter9)
        TrendsMetricCard(alvovelText("HRV", "VFC"), "ms", resolveTrendsMetric(days, range, allowed, TrendsHrvSelector, language), TrendsRoundedLabelFormatter10)
        TrendsMetricCard(alvovelText("Resting HR", "FC au repos"), "bpm", resolveTrendsMetric(days, range, allowed, TrendsRestingHrSelector, language), TrendsRoundedLabelFormatter11)
        TrendsMetricCard(alvovelText("Exertion", "Effort"), "", resolveTrendsMetric(days, range, allowed, TrendsStrainSelector, language), TrendsRoundedLabelFormatter12)
        if (isPremium) {
            OutlinedButton(onClick = onOpenLabs) { Text(alvovelText("Performance profile", "Profil de performance")) }
        } else {
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(Palette.surfaceRaised)
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    alvovelText("Longer history is part of Alvovel Pro", "L'historique long fait partie d'Alvovel Pro"),
                    color = Palette.textPrimary,
                    style = AlvovelType.headline,
                )
                OutlinedButton(onClick = onGoPremium) { Text(alvovelText("Go Pro", "Passer à Pro")) }
            }
        }
    }
}

/** The series' average and latest reading; a range with no readings shows a dash. */
@Composable
private fun TrendsMetricCard(label: String, unit: String, metric: ResolvedMetric, format: (Double) -> String) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Palette.surfaceRaised)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = Palette.textSecondary, modifier = Modifier.weight(1f), style = AlvovelType.subhead)
            Text(
                metric.values.takeIf { it.isNotEmpty() }?.let { "${format(it.average())} $unit".trim() } ?: "—",
                color = if (metric.values.isEmpty()) Color.White.copy(alpha = 0.36f) else Palette.textPrimary,
                style = AlvovelType.headline,
            )
        }
        metric.values.lastOrNull()?.let { last ->
            Text(
                alvovelText("Latest ${format(last)} on ${metric.dates.last()}", "Dernière ${format(last)} le ${metric.dates.last()}"),
                color = Palette.textSecondary,
                style = AlvovelType.caption,
            )
        }
        Text(metric.caption, color = Palette.textSecondary, style = AlvovelType.caption)
    }
}
