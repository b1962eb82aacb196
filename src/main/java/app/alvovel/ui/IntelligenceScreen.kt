/*
 * Renders the Intelligence screen: averages of daily body metrics over a selectable range, today's
 * messages from the view model's live published plan, and personal patterns drawn from the full
 * day history. Days and patterns are loaded once on the IO dispatcher when the screen enters
 * composition. The range filter and averages are recomputed in memory on each recomposition, while
 * the plan updates whenever the publication flow emits.
 */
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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.alvovel.analytics.AlvovelIntelligence
import app.alvovel.analytics.PersonalPatternEngine
import app.alvovel.data.DailyMetric
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Alvovel Intelligence: the body model's averages over the chosen range, today's intelligence
 * messages from the published plan, and the personal patterns found in the user's own history.
 */
@Composable
internal fun IntelligenceScreen(viewModel: AppViewModel) {
    // Month is the default; an entry whose days is null means the whole history.
    val range = remember { mutableStateOf(IntelRange.Month) }
    val days = remember { mutableStateOf<List<DailyMetric>>(emptyList()) }
    val patterns = remember { mutableStateOf(PersonalPatternEngine.State.EMPTY) }
    // Collected as state, so the Today card recomposes whenever the view model publishes a new
    // plan.
    val publication by viewModel.dailyModelPublication.collectAsState()
    // Runs once per entry into composition, so the data is not refreshed while the screen stays
    // open. Patterns are loaded after days because they are computed from them.
    LaunchedEffect(Unit) {
        val today = LocalDate.now()
        days.value = withContext(Dispatchers.IO) { viewModel.repo.bodyDays() }
        patterns.value = withContext(Dispatchers.IO) { loadPersonalCoachMemory(viewModel.repo, days.value, today) }
    }
    // With a span of 7, the first day is today minus 6, so today counts. The string comparison
    // orders dates correctly only while day keys use the same yyyy-MM-dd form as
    // LocalDate.toString.
    val inRange = range.value.days?.let { span ->
        val first = LocalDate.now().minusDays(span - 1L).toString()
        days.value.filter { it.day >= first }
    } ?: days.value

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(alvovelDisplayText("INTELLIGENCE"), color = Palette.textSecondary, style = AlvovelType.overline)
        Text("Alvovel Intelligence", color = Palette.textPrimary, style = AlvovelType.title2)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            val select = RangeSetter(range)
            IntelRange.entries.forEach { item ->
                TextButton(onClick = { select(item) }) {
                    Text(IntelRangeLabel(item), color = if (item == range.value) Palette.accent else Palette.textSecondary, style = AlvovelType.captionNumber)
                }
            }
        }
        IntelligenceCard {
            Text(alvovelText("Body model", "Modèle corporel"), color = Palette.textPrimary, style = AlvovelType.headline)
            // Days counts every day in range, while each average skips days missing that metric,
            // so an average can rest on fewer days than shown.
            DiagnosticRow("Days", inRange.size.toString())
            // A dash replaces any average with no value behind it.
            DiagnosticRow("Recovery", rangeAverage(inRange) { it.recovery }?.let { "%.0f%%".format(Locale.US, it) } ?: "--")
            DiagnosticRow("HRV", rangeAverage(inRange) { it.avgHrv }?.let { "%.0f ms".format(Locale.US, it) } ?: "--")
            DiagnosticRow("Resting HR", rangeAverage(inRange) { it.restingHr?.toDouble() }?.let { "%.0f bpm".format(Locale.US, it) } ?: "--")
            // The mean of sleep minutes is truncated before splitting: 451.7 minutes becomes 451,
            // shown as 7h 31m.
            DiagnosticRow("Sleep", rangeAverage(inRange) { it.totalSleepMin }?.let { "%dh %02dm".format(Locale.US, it.toInt() / 60, it.toInt() % 60) } ?: "--")
        }
        // A missing live plan or intelligence block anywhere along the chain gives an empty list
        // and the placeholder line.
        val messages = publication.live?.plan?.intelligence?.messages.orEmpty()
        IntelligenceCard {
            Text(alvovelText("Today", "Aujourd'hui"), color = Palette.textPrimary, style = AlvovelType.headline)
            if (messages.isEmpty()) {
                Text(alvovelDisplayText("Today's plan is still forming."), color = Palette.textSecondary, style = AlvovelType.footnote)
            }
            messages.forEach { message ->
                Text(alvovelDisplayText(message.title), color = toneColor(message.tone), style = AlvovelType.subhead)
                Text(alvovelDisplayText(message.body), color = Palette.textSecondary, style = AlvovelType.footnote)
            }
        }
        IntelligenceCard {
            Text(alvovelText("Personal patterns", "Tendances personnelles"), color = Palette.textPrimary, style = AlvovelType.headline)
            val findings = patterns.value.findings
            // The placeholder shows only when there are neither findings nor historical summaries.
            if (findings.isEmpty() && patterns.value.historicalSummaries.isEmpty()) {
                Text(alvovelDisplayText("No personal pattern has enough days yet."), color = Palette.textSecondary, style = AlvovelType.footnote)
            }
            findings.forEach { finding ->
                Text("${finding.exposure.label}: ${finding.effectText()}", color = Palette.textPrimary, style = AlvovelType.subhead)
                // Each finding's caption gives its lowercased confidence, its exposed and
                // comparison day counts, and its consistency percentage.
                Text(
                    "${finding.confidence.name.lowercase(Locale.US)} · ${finding.exposedDays} vs ${finding.comparisonDays} days · ${finding.consistencyPct}% consistent",
                    color = Palette.textSecondary,
                    style = AlvovelType.caption,
                )
            }
            // Each historical summary states in how many of its comparable years the effect
            // matched.
            patterns.value.historicalSummaries.forEach { summary ->
                Text(
                    "${summary.exposure.label} (${summary.scope.label}): ${summary.effectText()} in ${summary.matchingYears} of ${summary.comparableYears} years",
                    color = Palette.textSecondary,
                    style = AlvovelType.footnote,
                )
            }
        }
    }
}

/**
 * Uses the same rounded, raised card style as the Personal Lab cards.
 */
@Composable
private fun IntelligenceCard(content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Palette.surfaceRaised).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) { content() }
}

/** Mean of the present values, or null when no day has one. */
private fun rangeAverage(days: List<DailyMetric>, value: (DailyMetric) -> Double?): Double? =
    days.mapNotNull(value).takeIf { it.isNotEmpty() }?.average()

/**
 * This is an expression when with no else branch, so adding a tone fails to compile until it is
 * given a color here.
 */
private fun toneColor(tone: AlvovelIntelligence.Tone): Color = when (tone) {
    AlvovelIntelligence.Tone.POSITIVE -> Palette.statusPositive
    AlvovelIntelligence.Tone.CAUTION -> Palette.statusWarning
    AlvovelIntelligence.Tone.PROTECT -> Palette.statusCritical
    AlvovelIntelligence.Tone.LEARNING -> Palette.metricPurple
    AlvovelIntelligence.Tone.NEUTRAL -> Palette.textPrimary
}
