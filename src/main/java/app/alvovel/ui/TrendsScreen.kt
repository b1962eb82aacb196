/*
 * Builds the longevity trends screen from the repository's stream of daily body metrics.
 * `TrendsScreen` collects that stream and keeps the picked range, which falls back to the month
 * when it is not allowed. It resolves each series through `resolveTrendsMetric`, widening only
 * into allowed ranges when a series is too sparse. The resolved series feed the metric cards, the
 * two drawn visuals and `longevityPillars`. `longevityHabits` instead reads the raw days cut to
 * the picked range's own window. Whether the user has Pro decides which ranges open and which tap
 * through to `onGoPremium`.
 */
package app.alvovel.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.graphics.drawscope.DrawScope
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
    // Keeps days on or after the window start, oldest first, and drops days whose selector gives
    // null. Dates are compared as strings, which orders them correctly only when `day` uses the
    // same yyyy-MM-dd form as `LocalDate.toString`. A range with null `days` has no start and
    // keeps every day. A 7-day range starts six days before today, so today counts as one of the
    // seven.
    fun points(r: TrendsRange): List<Pair<String, Double>> {
        val from = r.days?.let { today.minusDays(it - 1L).toString() }
        return days.filter { from == null || it.day >= from }.sortedBy { it.day }.mapNotNull { d -> select(d)?.let { d.day to it } }
    }
    // Only widening steps that are also allowed are tried, so a user without Pro never widens past
    // the month. If no step reaches two points, the picked range is kept even with zero or one
    // point.
    val effective = range.widening.filter { it in allowed }.firstOrNull { points(it).size >= 2 } ?: range
    val p = points(effective)
    // Drives the caption: a widened series names the range it actually shows, otherwise the
    // range's own subtitle is used.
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
    // Keyed on the view model so recomposition reuses the same flow. A new flow each time would
    // restart `collectAsState` and flash the empty initial list.
    val daysFlow = remember(viewModel) { viewModel.repo.bodyDaysFlow(viewModel.deviceId) }
    val days by daysFlow.collectAsState(initial = emptyList())
    // Saveable, so the choice survives configuration changes; it starts on the month.
    var picked by rememberSaveable { mutableStateOf(TrendsRange.Month) }
    // Without Pro, only ranges with a day count of 30 or fewer are allowed, since `isPro` is true
    // for a null count or one above 30.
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
                // A locked range never becomes the picked one; tapping it only calls
                // `onGoPremium`.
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
        // Each series resolves on its own, so one sparse series may widen while the others keep
        // the picked range.
        val recovery = resolveTrendsMetric(days, range, allowed, TrendsRecoverySelector, language)
        val hrv = resolveTrendsMetric(days, range, allowed, TrendsHrvSelector, language)
        val rhr = resolveTrendsMetric(days, range, allowed, TrendsRestingHrSelector, language)
        val strain = resolveTrendsMetric(days, range, allowed, TrendsStrainSelector, language)
        // Sleep minutes are resolved only to feed the sleep pillar; no metric card shows them.
        val sleep = resolveTrendsMetric(days, range, allowed, { it.totalSleepMin }, language)
        TrendsMetricCard(alvovelText("Recovery", "Récupération"), "%", recovery, TrendsRoundedLabelFormatter9)
        TrendsMetricCard(alvovelText("HRV", "VFC"), "ms", hrv, TrendsRoundedLabelFormatter10)
        TrendsMetricCard(alvovelText("Resting HR", "FC au repos"), "bpm", rhr, TrendsRoundedLabelFormatter11)
        TrendsMetricCard(alvovelText("Exertion", "Effort"), "", strain, TrendsRoundedLabelFormatter12)
        // The average-load caption appears only when exertion has readings; otherwise
        // `TrendsVisualCard` gets null and shows no caption.
        TrendsVisualCard(alvovelText("Adaptation", "Adaptation"), strain.values.takeIf { it.isNotEmpty() }?.let { alvovelText("Average load ${TrendsLoadScoreLabelFormatter(it.average())}", "Charge moyenne ${TrendsLoadScoreLabelFormatter(it.average())}") }) {
            drawAdaptationArc(recovery, hrv, rhr, strain, Palette.accent)
        }
        TrendsVisualCard(alvovelText("Aging trend", "Tendance du vieillissement"), null) {
            drawAgingVisual(recovery, hrv, rhr, strain, Palette.chargeColor)
        }
        longevityPillars(rhr, hrv, sleep, language).forEach { LongevityPillarRow(it) }
        // Habits use the picked range's window directly, never a widened one, and count from
        // `LocalDate.now()`. A null day count keeps all days.
        longevityHabits(days.filter { d -> range.days == null || d.day >= LocalDate.now().minusDays(range.days - 1L).toString() }, language).forEach { LongevityHabitRow(it) }
        // Pro users get the link to the performance profile; others get the upsell card in its
        // place.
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
            // The unit is trimmed off the end so an empty unit, as for exertion, leaves no
            // trailing space. With no readings, a dimmed dash is shown.
            Text(
                metric.values.takeIf { it.isNotEmpty() }?.let { "${format(it.average())} $unit".trim() } ?: "—",
                color = if (metric.values.isEmpty()) Color.White.copy(alpha = 0.36f) else Palette.textPrimary,
                style = AlvovelType.headline,
            )
        }
        // The sparkline needs at least two points and plots at most the last 30 values.
        if (metric.values.size >= 2) SparkTileSparkline(metric.values.takeLast(30), Palette.accent)
        // `values` and `dates` come from the same point list, so their last entries belong to the
        // same day.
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

/** A titled card drawing one trend visual; nothing is drawn while the range holds too few readings. */
@Composable
private fun TrendsVisualCard(title: String, caption: String?, draw: DrawScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Palette.surfaceRaised)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(title, color = Palette.textSecondary, style = AlvovelType.subhead)
        // The canvas height is fixed by `Metrics.trendStripHeight`; `draw` runs in its draw scope
        // on every draw pass.
        Canvas(Modifier.fillMaxWidth().height(Metrics.trendStripHeight), onDraw = draw)
        caption?.let { Text(it, color = Palette.textSecondary, style = AlvovelType.caption) }
    }
}

/**
 * The three pillars over the range: cardio from resting HR (40-80 bpm, lower is better), autonomic
 * from HRV (20-100 ms) and sleep from nightly sleep against 8 hours. The state compares the last
 * week's mean with the rest of the range.
 */
internal fun longevityPillars(rhr: ResolvedMetric, hrv: ResolvedMetric, sleep: ResolvedMetric, language: AlvovelLanguage): List<LongevityPillar> {
    // Eight values are the minimum so that the last seven and at least one earlier reading both
    // exist. Example: resting HR means of 58 against 56.5 give a change of 1.5. That is not below
    // the 1.0 margin, and a rise when lower is better reads as slipping.
    fun state(values: List<Double>, higherIsBetter: Boolean, margin: Double): String {
        if (values.size < 8) return language.choose("Forming", "En formation")
        val change = values.takeLast(7).average() - values.dropLast(7).average()
        return when {
            kotlin.math.abs(change) < margin -> language.choose("Steady", "Stable")
            (change > 0) == higherIsBetter -> language.choose("Improving", "En progrès")
            else -> language.choose("Slipping", "En recul")
        }
    }
    // Each pillar is left out when its series has no readings. Progress is clamped to 0..1. A
    // resting HR of 60 gives (80 − 60) / 40 = 0.5, an HRV of 60 gives (60 − 20) / 80 = 0.5, and
    // 420 sleep minutes give "7h 0m" and 420 / 480 = 0.875.
    return listOfNotNull(
        rhr.values.takeIf { it.isNotEmpty() }?.let { v ->
            LongevityPillar(LongevityPillarKind.CARDIO, language.choose("Cardio", "Cardio"), state(v, false, 1.0),
                "${TrendsRoundedLabelFormatter11(v.average())} bpm", ((80.0 - v.average()) / 40.0).toFloat().coerceIn(0f, 1f), Palette.effortColor)
        },
        hrv.values.takeIf { it.isNotEmpty() }?.let { v ->
            LongevityPillar(LongevityPillarKind.AUTONOMIC, language.choose("Autonomic", "Autonome"), state(v, true, 2.0),
                "${TrendsRoundedLabelFormatter10(v.average())} ms", ((v.average() - 20.0) / 80.0).toFloat().coerceIn(0f, 1f), Palette.chargeColor)
        },
        sleep.values.takeIf { it.isNotEmpty() }?.let { v ->
            LongevityPillar(LongevityPillarKind.SLEEP, language.choose("Sleep", "Sommeil"), state(v, true, 10.0),
                "${(v.average() / 60).toInt()}h ${(v.average() % 60).toInt()}m", (v.average() / 480.0).toFloat().coerceIn(0f, 1f), Palette.restColor)
        },
    )
}

/**
 * The habits behind the pillars over [days]: nights of 7 hours or more, 150 zone minutes a week,
 * 8,000 steps a day and the mean recovery as reserve. A habit with no readings is left out.
 */
internal fun longevityHabits(days: List<DailyMetric>, language: AlvovelLanguage): List<LongevityHabit> {
    // Weeks count every day passed in, not only days with zone minutes, and are at least one. So
    // 14 days with 300 zone minutes in total give 300 / 2 / 150 = 1.0. Any window under a week is
    // treated as one whole week.
    val weeks = (days.size / 7.0).coerceAtLeast(1.0)
    // The sleep share is nights of 420 minutes or more among nights with a sleep reading. Steps
    // average against 8,000, so 6,000 steps give 0.75. Recovery is read on a 0 to 100 scale.
    return listOfNotNull(
        days.mapNotNull { it.totalSleepMin }.takeIf { it.isNotEmpty() }?.let { n ->
            LongevityHabit("sleep", language.choose("Sleep 7h+", "Sommeil 7 h+"), n.count { it >= 420.0 }.toFloat() / n.size, Palette.restColor)
        },
        days.mapNotNull { it.zoneMinutes }.takeIf { it.isNotEmpty() }?.let { z ->
            LongevityHabit("zone2", language.choose("Zone 2 · 150 min/week", "Zone 2 · 150 min/sem."), (z.sum() / weeks / 150.0).toFloat().coerceIn(0f, 1f), Palette.chargeColor)
        },
        days.mapNotNull { it.steps }.takeIf { it.isNotEmpty() }?.let { s ->
            LongevityHabit("movement", language.choose("8,000 steps", "8 000 pas"), (s.average() / 8000.0).toFloat().coerceIn(0f, 1f), Palette.effortColor)
        },
        days.mapNotNull { it.recovery }.takeIf { it.isNotEmpty() }?.let { r ->
            LongevityHabit("reserve", language.choose("Reserve", "Réserve"), (r.average() / 100.0).toFloat().coerceIn(0f, 1f), Palette.accent)
        },
    )
}

/**
 * Shows a pillar's title, its state and detail in the pillar's colour, and a bar filled to its
 * progress.
 */
@Composable
private fun LongevityPillarRow(pillar: LongevityPillar) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(pillar.title, color = Palette.textPrimary, style = AlvovelType.subhead, modifier = Modifier.weight(1f))
            Text("${pillar.state} · ${pillar.detail}", color = pillar.color, style = AlvovelType.caption)
        }
        // Progress is passed as a lambda, so the indicator reads it when drawing.
        LinearProgressIndicator(progress = { pillar.progress }, modifier = Modifier.fillMaxWidth(), color = pillar.color)
    }
}

@Composable
private fun LongevityHabitRow(habit: LongevityHabit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Canvas(Modifier.size(22.dp)) { drawMethodIcon(habit) }
        Text(habit.label, color = Palette.textPrimary, style = AlvovelType.subhead, modifier = Modifier.weight(1f))
        // The percentage truncates, so a progress of 0.875 shows as 87%.
        Text("${(habit.progress * 100).toInt()}%", color = habit.color, style = AlvovelType.caption)
    }
}
