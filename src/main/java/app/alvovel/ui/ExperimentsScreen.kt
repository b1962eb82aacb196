/*
 * Renders the Personal Lab from experiments kept in PersonalExperimentStore. The list lives in
 * Compose state, and every save reloads it from the store; that new value restarts the
 * LaunchedEffect, which reloads daily metrics, evidence sets and coach memories on the IO
 * dispatcher. With no active experiment, the card offers a template and an outcome and starts one
 * once the engine's eligibility allows. With one, it shows today's arm, adherence and exposure
 * logging, exploratory effects and a complete button. Finished experiments follow as cards, and a
 * new experiment's planned sleep is the median of recent sleep starts.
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
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.alvovel.analytics.CoachExperimentMemory
import app.alvovel.data.DailyMetric
import app.alvovel.data.ExperimentAdherence
import app.alvovel.data.ExperimentArm
import app.alvovel.data.ExperimentDomain
import app.alvovel.data.ExperimentExposureEvent
import app.alvovel.data.ExperimentExposureKind
import app.alvovel.data.ExperimentOutcome
import app.alvovel.data.ExperimentSchedule
import app.alvovel.data.ExperimentTemplates
import app.alvovel.data.PersonalExperiment
import app.alvovel.data.PersonalExperimentEngine
import app.alvovel.data.PersonalExperimentStore
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Personal Lab: one n-of-1 experiment at a time. Without an active one the user picks a template
 * and an outcome and starts it once the baseline is long enough; with one, today's arm, its
 * adherence and exposure log, and the evidence so far; past experiments keep their results.
 */
@Composable
internal fun ExperimentsScreen(viewModel: AppViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so that one store instance serves every load and save while the screen stays
    // composed.
    val store = remember { PersonalExperimentStore(context) }
    // Read once on first composition. Afterwards it changes only by reassignment after a save, and
    // that reassignment is what drives the reload below.
    val experiments = remember { mutableStateOf(store.loadAll()) }
    val days = remember { mutableStateOf<List<DailyMetric>>(emptyList()) }
    val memories = remember { mutableStateOf<List<CoachExperimentMemory>>(emptyList()) }
    // Evidence sets are keyed by experiment id; only the active experiment's entry is read.
    val evidence = remember { mutableStateOf<Map<String, ExperimentEvidenceSets>>(emptyMap()) }
    val domain = remember { mutableStateOf(ExperimentDomain.BEDTIME) }
    // Starts at the bedtime template's default outcome to match the initial domain; picking a
    // template resets both together.
    val outcome = remember { mutableStateOf(ExperimentTemplates.forDomain(ExperimentDomain.BEDTIME).defaultOutcome) }
    // Recomputed on each recomposition but not a key of the effect, so a new calendar day alone
    // reloads nothing.
    val today = LocalDate.now()
    // Keyed on the list, so each reassignment cancels a running load and starts over. Memories
    // wait for the days because they are computed from them.
    LaunchedEffect(experiments.value) {
        // Both results come from the IO dispatcher and are applied together once loaded.
        val (loaded, sets) = withContext(Dispatchers.IO) { loadExperimentsWithEvidence(viewModel, experiments) }
        days.value = loaded
        evidence.value = sets
        memories.value = withContext(Dispatchers.IO) {
            loadCoachExperimentMemories(viewModel.repo, experiments.value, loaded, viewModel.repo.sourcePolicy.value, today)
        }
    }
    // If several entries are ACTIVE, the last one in stored order wins.
    val active = experiments.value.lastOrNull { it.status == app.alvovel.data.ExperimentStatus.ACTIVE }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(alvovelDisplayText("PERSONAL LAB"), color = Palette.textSecondary, style = AlvovelType.overline)
        Text(alvovelText("Personal Lab", "Laboratoire personnel"), color = Palette.textPrimary, style = AlvovelType.title2)
        if (active == null) {
            val template = ExperimentTemplates.forDomain(domain.value)
            // Recomputed on every recomposition; until the first load finishes, the engine sees an
            // empty day list.
            val eligibility = PersonalExperimentEngine.eligibility(outcome.value, days.value, today)
            LabCard {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Choosing a template also resets the outcome to that template's default, so a
                    // choice made under another template is not carried over.
                    ExperimentTemplates.all.forEach { item ->
                        TextButton(onClick = { domain.value = item.domain; outcome.value = item.defaultOutcome }) {
                            Text(alvovelDisplayText(item.title), color = if (item.domain == domain.value) Palette.accent else Palette.textSecondary, style = AlvovelType.caption)
                        }
                    }
                }
                Text(alvovelDisplayText(template.title), color = Palette.textPrimary, style = AlvovelType.headline)
                Text(alvovelDisplayText(template.change), color = Palette.textPrimary, style = AlvovelType.subhead)
                Text(alvovelDisplayText(template.rationale), color = Palette.textSecondary, style = AlvovelType.footnote)
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    ExperimentOutcome.entries.forEach { item ->
                        TextButton(onClick = OutcomeSelectAction(item, outcome)) {
                            // Outcome labels are the enum names lowercased with Locale.US, with
                            // underscores turned to spaces, and are not translated.
                            Text(item.name.lowercase(Locale.US).replace('_', ' '), color = if (item == outcome.value) Palette.accent else Palette.textSecondary, style = AlvovelType.caption)
                        }
                    }
                }
                Text(eligibility.message, color = Palette.textSecondary, style = AlvovelType.footnote)
                template.unavailableReason?.let { Text(alvovelDisplayText(it), color = Palette.statusWarning, style = AlvovelType.footnote) }
                // Enabled only when the template is available and the baseline is eligible.
                Button(
                    enabled = template.available && eligibility.eligible,
                    onClick = {
                        scope.launch {
                            // The policy is read at tap time. With no primary source, the route
                            // falls back to the device id of the latest loaded day.
                            val policy = viewModel.repo.sourcePolicy.value
                            // May be null when no recent night exists; loadExperimentEvidence then
                            // judges no day of this experiment.
                            val plannedSleep = withContext(Dispatchers.IO) { typicalSleepMinute(viewModel, today) }
                            store.save(
                                PersonalExperiment(
                                    domain = template.domain,
                                    outcome = outcome.value,
                                    startDay = today.toString(),
                                    meaningfulChange = eligibility.meaningfulChange,
                                    baselineDays = eligibility.observedDays,
                                    baselineNoise = eligibility.baselineNoise,
                                    sourceRoute = policy.primarySourceId ?: days.value.lastOrNull()?.deviceId,
                                    sourceEpochDay = policy.epochStartDay,
                                    plannedSleepMinute = plannedSleep,
                                ),
                            )
                            // Reloading after the save puts the new experiment in the list, which
                            // switches this screen to the active branch and restarts the effect.
                            experiments.value = store.loadAll()
                        }
                    },
                ) { Text(alvovelText("Start experiment", "Commencer l'expérience")) }
            }
        } else {
            val template = ExperimentTemplates.forDomain(active.domain)
            // Null once the protocol has ended, which hides the adherence and logging controls
            // below.
            val arm = ExperimentSchedule.arm(active, today)
            val todayKey = today.toString()
            // Every edit saves a whole updated copy and reloads the list, so it also reruns the
            // evidence load.
            val record: (PersonalExperiment) -> Unit = { updated ->
                store.save(updated)
                experiments.value = store.loadAll()
            }
            // Adherence is keyed by today's ISO date; a second tap on the same day replaces the
            // first.
            val onAdherence: (ExperimentAdherence) -> Unit = { value -> record(active.copy(adherence = active.adherence + (todayKey to value))) }
            // Each exposure is stamped with the current wall-clock milliseconds and appended to
            // today's list, keeping earlier entries.
            val onAdd: (ExperimentExposureKind, Double?) -> Unit = { kind, amount ->
                val event = ExperimentExposureEvent(kind, System.currentTimeMillis(), amount)
                record(active.copy(exposureEvents = active.exposureEvents + (todayKey to active.exposureEvents[todayKey].orEmpty() + event)))
            }
            LabCard {
                Text(alvovelDisplayText(template.title), color = Palette.textPrimary, style = AlvovelType.headline)
                Text("${active.startDay} – ${active.endDay}", color = Palette.textSecondary, style = AlvovelType.caption)
                Text(
                    when (arm) {
                        ExperimentArm.CHANGE -> alvovelDisplayText(template.change)
                        ExperimentArm.USUAL -> alvovelDisplayText(template.usual)
                        null -> alvovelDisplayText("The registered protocol has ended.")
                    },
                    color = Palette.textPrimary,
                    style = AlvovelType.subhead,
                )
                if (arm != null) {
                    // Before any answer today it asks the question; after one, it echoes the
                    // answer.
                    Text(
                        active.adherence[todayKey]?.let { if (it == ExperimentAdherence.FOLLOWED) "Followed today" else "Not followed today" } ?: "Did you follow today's protocol?",
                        color = Palette.textSecondary,
                        style = AlvovelType.footnote,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = FollowedAdherenceAction(onAdherence)) { Text(alvovelDisplayText("Followed")) }
                        OutlinedButton(onClick = NotFollowedAdherenceAction(onAdherence)) { Text(alvovelDisplayText("Not followed")) }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        TextButton(onClick = LightsOutAction(onAdd)) { Text(alvovelDisplayText("Lights out"), style = AlvovelType.caption) }
                        TextButton(onClick = CaffeineAction(onAdd, 95.0)) { Text(alvovelDisplayText("Coffee"), style = AlvovelType.caption) }
                        TextButton(onClick = WaterAction(onAdd)) { Text("250 ml", style = AlvovelType.caption) }
                        TextButton(onClick = LargeWaterAction(onAdd)) { Text("500 ml", style = AlvovelType.caption) }
                        TextButton(onClick = FinalMealAction(onAdd)) { Text(alvovelDisplayText("Final meal"), style = AlvovelType.caption) }
                    }
                    // Today's exposures are listed in the order they were logged.
                    active.exposureEvents[todayKey].orEmpty().forEach { event ->
                        Text(ExposureEventLabel(event).toString(), color = Palette.textSecondary, style = AlvovelType.caption)
                    }
                }
                // The coach memory for the active experiment is matched by id.
                memories.value.firstOrNull { it.id == active.id }?.let {
                    Text(alvovelDisplayText(it.detail), color = Palette.textSecondary, style = AlvovelType.footnote)
                }
                // Shown only after the evidence load has produced sets for this experiment;
                // sourceStable is checked against the policy at render time.
                evidence.value[active.id]?.let { sets ->
                    // The other outcomes are exploratory: shown, never used to conclude.
                    PersonalExperimentEngine.exploratoryEffects(
                        experiment = active,
                        daily = days.value,
                        confoundedExposureDays = sets.confoundedDays,
                        protocolViolationDays = sets.protocolViolationDays,
                        corroboratedChangeDays = sets.corroboratedChangeDays,
                        timestampedChangeDays = sets.timestampedChangeDays,
                        sourceStable = experimentSourceStable(active, viewModel.repo.sourcePolicy.value),
                        eligibleOutcomeDaysByOutcome = sets.eligibleOutcomeDaysByOutcome,
                    ).forEach { effect ->
                        Text(
                            "Exploratory · ${effect.outcome.name.lowercase(Locale.US).replace('_', ' ')} %+.1f ${effect.outcome.unit} over ${effect.pairedCycles} cycles".format(Locale.US, effect.rawDifference),
                            color = Palette.textSecondary,
                            style = AlvovelType.caption,
                        )
                    }
                }
                Button(onClick = { completeActiveExperiment(store, active, experiments) }) {
                    Text(alvovelText("Complete experiment", "Terminer l'expérience"))
                }
            }
        }
        // Every other memory gets its own card, in the reverse of the order
        // loadCoachExperimentMemories returned. The caption strips the experiment_ prefix from the
        // status tag.
        memories.value.filter { it.id != active?.id }.reversed().forEach { memory ->
            LabCard {
                Text(alvovelDisplayText(memory.title), color = Palette.textPrimary, style = AlvovelType.headline)
                Text("${memory.startDay} – ${memory.endDay} · ${memory.statusTag.removePrefix("experiment_")}", color = Palette.textSecondary, style = AlvovelType.caption)
                Text(alvovelDisplayText(memory.detail), color = Palette.textSecondary, style = AlvovelType.footnote)
            }
        }
    }
}

@Composable
private fun LabCard(content: @Composable () -> Unit) {
    // A full-width raised surface with 16 dp rounded corners and 6 dp between its children.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Palette.surfaceRaised).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) { content() }
}

/** The median minute of day the last two weeks' nights began, the experiment's planned sleep; null without nights. */
private suspend fun typicalSleepMinute(viewModel: AppViewModel, today: LocalDate): Int? {
    // Reads sleep sessions from midnight fourteen days ago to the last second of today, in the
    // device's zone.
    val zone = ZoneId.systemDefault()
    val nights = viewModel.repo.bodySleepSessionsEnding(
        today.minusDays(14).atStartOfDay(zone).toEpochSecond(),
        today.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1,
    )
    // Minutes after midnight count past 24:00 so a night at 00:30 sorts after one at 23:30.
    val minutes = nights.map { Instant.ofEpochSecond(it.startTs).atZone(zone).toLocalTime() }
        .map { time -> time.hour * 60 + time.minute }
        .map { if (it < 12 * 60) it + 24 * 60 else it }
        .sorted()
    // The element at size / 2 is the median, or the later middle value for an even count, and rem
    // folds it back into 0..1439. For starts at 23:00, 23:30 and 00:30, the sorted values are
    // 1380, 1410 and 1470, and the result is 1410 (23:30). For 23:30 and 00:30 alone, it is 1470,
    // which folds to 00:30.
    return minutes.getOrNull(minutes.size / 2)?.rem(24 * 60)
}
