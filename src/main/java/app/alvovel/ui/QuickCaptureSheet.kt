package app.alvovel.ui

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.MenstrualFlow
import app.alvovel.data.MenstrualSymptoms
import app.alvovel.data.PainRegion
import app.alvovel.data.ReactionScorer
import app.alvovel.data.UserKnownCyclePhase
import java.time.LocalDate
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The quick-capture sheet: a menu of the day's captures, each opening its own short form that saves
 * through its capture function and then closes the sheet with [onNavigateToTrendsMoreTab];
 * [onOpenRecording] leaves for Nutrition. [onDismiss] swaps the sheet for the start-workout sheet,
 * which this build does not hold, so no entry calls it.
 */
@Composable
internal fun QuickCaptureSheet(
    vm: AppViewModel,
    initialMode: QuickCaptureMode,
    onDismiss: () -> Unit,
    onOpenRecording: () -> Unit,
    onNavigateToTrendsMoreTab: () -> Unit,
) {
    val mode = remember(initialMode) { mutableStateOf(initialMode) }
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (mode.value != QuickCaptureMode.Menu) {
            TextButton(onClick = { mode.value = QuickCaptureMode.Menu }) { Text(alvovelText("‹ All captures", "‹ Toutes les saisies")) }
        }
        when (mode.value) {
            QuickCaptureMode.Menu -> QuickMenu(mode, onOpenRecording)
            QuickCaptureMode.CheckIn -> QuickCheckInForm(vm, onNavigateToTrendsMoreTab)
            QuickCaptureMode.Evening -> QuickEveningForm(vm, onNavigateToTrendsMoreTab)
            QuickCaptureMode.Water -> QuickWaterForm(vm, onNavigateToTrendsMoreTab)
            QuickCaptureMode.Caffeine -> QuickCaffeineForm(vm, onNavigateToTrendsMoreTab)
            QuickCaptureMode.Cycle -> QuickCycleForm(vm, onNavigateToTrendsMoreTab)
            QuickCaptureMode.Reaction -> QuickReactionForm(vm, onNavigateToTrendsMoreTab)
        }
    }
}

@Composable
private fun QuickMenu(mode: MutableState<QuickCaptureMode>, onOpenNutrition: () -> Unit) {
    Text(alvovelText("Quick capture", "Saisie rapide"), color = Palette.textPrimary, style = AlvovelType.title2)
    QuickCaptureAction.entries.forEach { action ->
        // The start-workout sheet is not part of this build, so the menu leaves its entry out.
        val (label, onClick) = when (action) {
            QuickCaptureAction.WORKOUT -> return@forEach
            QuickCaptureAction.CHECK_IN -> alvovelText("Morning check-in", "Bilan du matin") to { mode.value = QuickCaptureMode.CheckIn }
            QuickCaptureAction.EVENING -> alvovelText("Evening context", "Contexte du soir") to { mode.value = QuickCaptureMode.Evening }
            QuickCaptureAction.REACTION -> alvovelText("Reaction test", "Test de réaction") to { mode.value = QuickCaptureMode.Reaction }
            QuickCaptureAction.FUEL -> alvovelText("Log food", "Repas") to onOpenNutrition
            QuickCaptureAction.CAFFEINE -> alvovelText("Caffeine", "Caféine") to { mode.value = QuickCaptureMode.Caffeine }
            QuickCaptureAction.WATER -> alvovelText("Water", "Eau") to { mode.value = QuickCaptureMode.Water }
            QuickCaptureAction.CYCLE -> alvovelText("Cycle context", "Contexte du cycle") to { mode.value = QuickCaptureMode.Cycle }
        }
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(Palette.surfaceRaised)
                .clickable(onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 12.dp),
        ) { Text(label, color = Palette.textPrimary, style = AlvovelType.headline) }
    }
}

/** One answer chosen from [words]; the answer is its position counted from 1, tapping it again clears it. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ChoiceRow(label: String, words: List<String>, state: MutableState<Int?>) {
    Text(label, color = Palette.textSecondary, style = AlvovelType.subhead)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        words.forEachIndexed { index, word ->
            val value = index + 1
            FilterChip(
                selected = state.value == value,
                onClick = { state.value = if (state.value == value) null else value },
                label = { Text(word) },
            )
        }
    }
}

@Composable
private fun ToggleRow(label: String, state: MutableState<Boolean>) {
    Row(
        Modifier.fillMaxWidth().toggleable(value = state.value, role = Role.Switch, onValueChange = { state.value = it }),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = Palette.textPrimary, modifier = Modifier.weight(1f), style = AlvovelType.subhead)
        Switch(checked = state.value, onCheckedChange = null)
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun QuickCheckInForm(vm: AppViewModel, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val mood = remember { mutableStateOf<Int?>(null) }
    val energy = remember { mutableStateOf<Int?>(null) }
    val sleepFeel = remember { mutableStateOf<Int?>(null) }
    val stress = remember { mutableStateOf<Int?>(null) }
    val soreness = remember { mutableStateOf<Int?>(null) }
    val drive = remember { mutableStateOf<Int?>(null) }
    val pain = remember { mutableStateOf(false) }
    val sick = remember { mutableStateOf(false) }
    val painRegions = remember { mutableStateOf(emptySet<PainRegion>()) }
    val contextCompleted = remember { mutableStateOf(false) }
    val lateCaffeine = remember { mutableStateOf(false) }
    val alcohol = remember { mutableStateOf(false) }
    val lateMeal = remember { mutableStateOf(false) }
    val travel = remember { mutableStateOf(false) }
    val wellHydrated = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }

    Text(alvovelText("Morning check-in", "Bilan du matin"), color = Palette.textPrimary, style = AlvovelType.title2)
    ChoiceRow(alvovelText("Mood", "Humeur"), listOf(alvovelText("Rough", "Difficile"), alvovelText("Low", "Bas"), alvovelText("Okay", "Correct"), alvovelText("Good", "Bien"), alvovelText("Great", "Excellent")), mood)
    ChoiceRow(alvovelText("Energy", "Énergie"), listOf(alvovelText("Low", "Basse"), alvovelText("Normal", "Normale"), alvovelText("High", "Haute")), energy)
    ChoiceRow(alvovelText("Sleep felt", "Sommeil ressenti"), listOf(alvovelText("Poor", "Mauvais"), alvovelText("Fair", "Moyen"), alvovelText("Restful", "Réparateur")), sleepFeel)
    ChoiceRow(alvovelText("Stress", "Stress"), listOf(alvovelText("Calm", "Calme"), alvovelText("Some", "Un peu"), alvovelText("High stress", "Stress élevé")), stress)
    ChoiceRow(alvovelText("Soreness", "Courbatures"), listOf(alvovelText("None", "Aucune"), alvovelText("Sore", "Courbaturé"), alvovelText("Very sore", "Très courbaturé")), soreness)
    ChoiceRow(alvovelText("Drive", "Motivation"), listOf(alvovelText("Low drive", "Peu motivé"), alvovelText("Steady", "Stable"), alvovelText("Eager", "Motivé")), drive)
    ToggleRow(alvovelText("Pain or injury", "Douleur ou blessure"), pain)
    if (pain.value) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            PainRegion.entries.forEach { region ->
                FilterChip(
                    selected = region in painRegions.value,
                    onClick = { painRegions.value = if (region in painRegions.value) painRegions.value - region else painRegions.value + region },
                    label = { Text(alvovelDisplayText(region.wireName.replace('_', ' '))) },
                )
            }
        }
    }
    ToggleRow(alvovelText("Feeling sick", "Malade"), sick)
    ToggleRow(alvovelText("Add last night's context", "Ajouter le contexte d'hier soir"), contextCompleted)
    if (contextCompleted.value) {
        ToggleRow(alvovelText("Late caffeine", "Caféine tardive"), lateCaffeine)
        ToggleRow(alvovelText("Alcohol", "Alcool"), alcohol)
        ToggleRow(alvovelText("Late meal", "Repas tardif"), lateMeal)
        ToggleRow(alvovelText("Travel", "Voyage"), travel)
        ToggleRow(alvovelText("Well hydrated", "Bien hydraté"), wellHydrated)
    }
    Button(
        enabled = !saving.value,
        onClick = {
            saving.value = true
            scope.launch {
                quickCheckInCapture(vm, onDone, mood, energy, sleepFeel, stress, soreness, drive, pain, sick, painRegions, contextCompleted, lateCaffeine, alcohol, lateMeal, travel, wellHydrated)
            }
        },
    ) { Text(alvovelText("Save check-in", "Enregistrer le bilan")) }
}

@Composable
private fun QuickEveningForm(vm: AppViewModel, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val lateCaffeine = remember { mutableStateOf(false) }
    val alcohol = remember { mutableStateOf(false) }
    val lateMeal = remember { mutableStateOf(false) }
    Text(alvovelText("Evening context", "Contexte du soir"), color = Palette.textPrimary, style = AlvovelType.title2)
    ToggleRow(alvovelText("Late caffeine", "Caféine tardive"), lateCaffeine)
    ToggleRow(alvovelText("Alcohol", "Alcool"), alcohol)
    ToggleRow(alvovelText("Late meal", "Repas tardif"), lateMeal)
    Button(onClick = { scope.launch { quickEveningCapture(vm, onDone, lateCaffeine, alcohol, lateMeal) } }) {
        Text(alvovelText("Save evening", "Enregistrer la soirée"))
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun QuickWaterForm(vm: AppViewModel, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val selectedMl = remember { mutableStateOf(250) }
    Text(alvovelText("Water", "Eau"), color = Palette.textPrimary, style = AlvovelType.title2)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        listOf(250, 500, 750).forEach { ml ->
            FilterChip(selected = selectedMl.value == ml, onClick = { selectedMl.value = ml }, label = { Text("$ml ml") })
        }
    }
    Button(onClick = { scope.launch { quickWaterCaptureSave(vm, onDone, selectedMl) } }) {
        Text(alvovelText("Add water", "Ajouter l'eau"))
    }
}

@Composable
private fun QuickCaffeineForm(vm: AppViewModel, onDone: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val caffeineMg = remember { mutableStateOf("") }
    val recent = remember { mutableStateOf<List<LifestyleEvent>>(emptyList()) }
    LaunchedEffect(Unit) { reloadCaffeineCaptures(vm, recent) }
    Text(alvovelText("Caffeine", "Caféine"), color = Palette.textPrimary, style = AlvovelType.title2)
    OutlinedTextField(
        value = caffeineMg.value,
        onValueChange = CaffeineInputHandler(caffeineMg),
        label = { Text(alvovelText("Caffeine (mg)", "Caféine (mg)")) },
        singleLine = true,
    )
    Button(onClick = {
        val mg = caffeineMg.value.trim().toDoubleOrNull()?.takeIf { it > 0.0 }
        scope.launch { saveCaffeineCapture(vm, mg?.let { "${it.roundToInt()} mg" } ?: "Caffeine", onDone) }
    }) { Text(alvovelText("Log caffeine", "Noter la caféine")) }
    if (recent.value.isNotEmpty()) {
        Text(alvovelText("Logged today", "Noté aujourd'hui"), color = Palette.textSecondary, style = AlvovelType.subhead)
        recent.value.forEach { event ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(event.label.orEmpty(), color = Palette.textPrimary, modifier = Modifier.weight(1f), style = AlvovelType.body)
                TextButton(onClick = { scope.launch { removeCaffeineCapture(vm, event, context, recent) } }) {
                    Text(alvovelText("Remove", "Retirer"))
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun QuickCycleForm(vm: AppViewModel, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val flow = remember { mutableStateOf<MenstrualFlow?>(null) }
    val symptoms = remember { mutableStateOf(MenstrualSymptoms.NONE) }
    val phase = remember { mutableStateOf<UserKnownCyclePhase?>(null) }
    Text(alvovelText("Cycle context", "Contexte du cycle"), color = Palette.textPrimary, style = AlvovelType.title2)
    Text(alvovelText("Flow", "Flux"), color = Palette.textSecondary, style = AlvovelType.subhead)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        MenstrualFlow.entries.forEach { value ->
            FilterChip(
                selected = flow.value == value,
                onClick = { flow.value = if (flow.value == value) null else value },
                label = { Text(alvovelDisplayText("Flow " + value.wireName)) },
            )
        }
    }
    Text(alvovelText("Symptoms", "Symptômes"), color = Palette.textSecondary, style = AlvovelType.subhead)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        MenstrualSymptoms.entries.forEach { value ->
            FilterChip(
                selected = symptoms.value == value,
                onClick = { symptoms.value = value },
                label = { Text(alvovelDisplayText("Symptoms " + value.wireName)) },
            )
        }
    }
    Text(alvovelText("Phase, if you know it", "Phase, si vous la connaissez"), color = Palette.textSecondary, style = AlvovelType.subhead)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        UserKnownCyclePhase.entries.forEach { value ->
            FilterChip(
                selected = phase.value == value,
                onClick = { phase.value = if (phase.value == value) null else value },
                label = { Text(alvovelDisplayText(value.wireName.replaceFirstChar { it.uppercase() })) },
            )
        }
    }
    Button(onClick = { scope.launch { quickCycleContextCapture(vm, onDone, flow, symptoms, phase) } }) {
        Text(alvovelText("Save cycle context", "Enregistrer le cycle"))
    }
}

/**
 * The reaction test: after a random wait the pad turns green and the tap time is taken; a tap
 * before that is a false start. The run ends after [ReactionScorer.REQUIRED_VALID_TRIALS] valid
 * taps or when the user finishes early, and only a run the scorer accepts can be saved.
 */
@Composable
private fun QuickReactionForm(vm: AppViewModel, onDone: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val phase = remember { mutableStateOf(ReactionPhase.INTRO) }
    val reactionMs = remember { mutableStateListOf<Long>() }
    val falseStarts = remember { mutableIntStateOf(0) }
    val trial = remember { mutableIntStateOf(0) }
    val goAtMs = remember { mutableLongStateOf(0L) }
    val feedback = remember { mutableStateOf("") }
    val valid = reactionMs.count { it in 100L..1500L }

    LaunchedEffect(phase.value, trial.intValue) {
        when (phase.value) {
            ReactionPhase.WAITING -> {
                delay(Random.nextLong(1_500L, 4_000L))
                goAtMs.longValue = SystemClock.uptimeMillis()
                phase.value = ReactionPhase.GO
            }
            ReactionPhase.FEEDBACK -> {
                delay(600L)
                phase.value = if (valid >= ReactionScorer.REQUIRED_VALID_TRIALS) ReactionPhase.COMPLETE else ReactionPhase.WAITING
                trial.intValue++
            }
            else -> Unit
        }
    }

    Text(alvovelText("Reaction test", "Test de réaction"), color = Palette.textPrimary, style = AlvovelType.title2)
    when (phase.value) {
        ReactionPhase.INTRO -> {
            Text(
                alvovelText(
                    "Tap the pad as soon as it turns green. ${ReactionScorer.REQUIRED_VALID_TRIALS} valid taps make a test; tapping early counts as a false start.",
                    "Touchez le carré dès qu'il devient vert. ${ReactionScorer.REQUIRED_VALID_TRIALS} touches valides font un test ; toucher trop tôt compte comme un faux départ.",
                ),
                color = Palette.textSecondary,
                style = AlvovelType.body,
            )
            Button(onClick = {
                reactionMs.clear()
                falseStarts.intValue = 0
                phase.value = ReactionPhase.WAITING
            }) { Text(alvovelText("Start test", "Commencer")) }
        }
        ReactionPhase.WAITING, ReactionPhase.GO, ReactionPhase.FEEDBACK -> {
            val go = phase.value == ReactionPhase.GO
            val tooEarly = alvovelText("Too early", "Trop tôt")
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (go) Color(0xFF20E58D) else Palette.surfaceRaised)
                    .clickable {
                        when (phase.value) {
                            ReactionPhase.GO -> {
                                val ms = SystemClock.uptimeMillis() - goAtMs.longValue
                                reactionMs.add(ms)
                                feedback.value = "$ms ms"
                                phase.value = ReactionPhase.FEEDBACK
                            }
                            ReactionPhase.WAITING -> {
                                falseStarts.intValue++
                                feedback.value = tooEarly
                                phase.value = ReactionPhase.FEEDBACK
                            }
                            else -> Unit
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    when (phase.value) {
                        ReactionPhase.GO -> alvovelText("Tap!", "Touchez !")
                        ReactionPhase.FEEDBACK -> feedback.value
                        else -> alvovelText("Wait for green", "Attendez le vert")
                    },
                    color = if (go) Color.Black else Palette.textPrimary,
                    style = AlvovelType.title2,
                )
            }
            Text(
                alvovelText(
                    "$valid/${ReactionScorer.REQUIRED_VALID_TRIALS} valid · ${falseStarts.intValue} false starts",
                    "$valid/${ReactionScorer.REQUIRED_VALID_TRIALS} valides · ${falseStarts.intValue} faux départs",
                ),
                color = Palette.textSecondary,
                style = AlvovelType.footnote,
            )
            TextButton(onClick = { phase.value = ReactionPhase.COMPLETE }) { Text(alvovelText("Finish", "Terminer")) }
        }
        ReactionPhase.COMPLETE -> {
            val summary = remember(reactionMs.size, falseStarts.intValue) {
                ReactionScorer.summarize(LocalDate.now().toString(), reactionMs.toList(), falseStarts.intValue)
            }
            if (summary == null) {
                Text(
                    alvovelText(
                        "Not saved: a test needs ${ReactionScorer.REQUIRED_VALID_TRIALS} valid taps and at most 2 false starts ($valid valid, ${falseStarts.intValue} false starts).",
                        "Non enregistré : un test demande ${ReactionScorer.REQUIRED_VALID_TRIALS} touches valides et au plus 2 faux départs ($valid valides, ${falseStarts.intValue} faux départs).",
                    ),
                    color = Palette.textSecondary,
                    style = AlvovelType.body,
                )
                Button(onClick = { phase.value = ReactionPhase.INTRO }) { Text(alvovelText("Try again", "Réessayer")) }
            } else {
                Text(
                    alvovelText("Median ${summary.medianMs.roundToInt()} ms · ${summary.lapses} lapses", "Médiane ${summary.medianMs.roundToInt()} ms · ${summary.lapses} décrochages"),
                    color = Palette.textPrimary,
                    style = AlvovelType.headline,
                )
                Button(onClick = { scope.launch { quickReactionCapture(vm, summary, context, onDone) } }) {
                    Text(alvovelText("Save result", "Enregistrer le résultat"))
                }
            }
        }
    }
}
