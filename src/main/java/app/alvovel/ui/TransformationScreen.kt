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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.alvovel.analytics.TransformationDomain
import app.alvovel.analytics.TransformationEngine
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.LifestyleEventType
import app.alvovel.data.TransformationRepository
import app.alvovel.data.WhoopDatabase
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * Transformation: the goal set-up, then three tabs. Today holds the ways into the workout, coach
 * and nutrition and the review (check-in); a four-week review whose changes the active plan can
 * take offers a new plan version. Program lists the active plan and deletes the Transformation
 * data; Progress records body measurements.
 */
@Composable
internal fun TransformationScreen(
    viewModel: AppViewModel,
    onBack: () -> Unit,
    onOpenWorkout: () -> Unit,
    onOpenDiet: () -> Unit,
    onOpenNutrition: () -> Unit,
    onLogProgress: () -> Unit,
    onOpenCoach: () -> Unit,
) {
    val context = LocalContext.current
    val store = remember { TransformationStore.from(context) }
    val repository = remember { TransformationRepository(WhoopDatabase.get(context)) }
    val config = remember { mutableStateOf<TransformationStore.Config?>(null) }
    val domainPlan = remember { mutableStateOf<TransformationRepository.StoredPlan?>(null) }
    val timeline = remember { mutableStateOf(emptyList<LifestyleEvent>()) }
    val revision = remember { mutableIntStateOf(0) }
    val loaded = remember { mutableStateOf(false) }
    val lastAppliedReview = remember { mutableStateOf<Long?>(null) }
    val memoryBusy = remember { mutableStateOf(false) }
    val showMemory = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    var tab by remember { mutableStateOf(TransformationTab.TODAY) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(revision.intValue) {
        config.value = store.load()
        domainPlan.value = repository.activePlan()
        timeline.value = LifestyleEventStore(viewModel.repo).events(1, Long.MAX_VALUE)
            .filter { it.source.startsWith("transformation") }
        loaded.value = true
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text(alvovelText("Back", "Retour")) }
            Text("Transformation", color = Palette.textPrimary, style = AlvovelType.headline)
        }
        val active = config.value
        if (!loaded.value) {
            TransformationCard(content = ComposableSingletonsTransformationScreenKt15.lambda15)
        } else if (active == null) {
            TransformationSetup(store, config, revision)
        } else {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                TransformationTab.entries.forEach { t ->
                    TextButton(onClick = { tab = t }) {
                        Text(
                            when (t) {
                                TransformationTab.TODAY -> alvovelText("Today", "Aujourd'hui")
                                TransformationTab.PROGRAM -> alvovelText("Program", "Programme")
                                TransformationTab.PROGRESS -> alvovelText("Progress", "Progrès")
                            },
                            color = if (t == tab) Palette.textPrimary else Palette.textSecondary,
                            style = AlvovelType.caption,
                        )
                    }
                }
            }
            val week = ChronoUnit.WEEKS.between(active.startDate, LocalDate.now()) + 1
            Text(
                alvovelText("Week $week of ${active.programWeeks} · ${active.trainingDaysPerWeek} days a week", "Semaine $week sur ${active.programWeeks} · ${active.trainingDaysPerWeek} jours par semaine"),
                color = Palette.textSecondary,
                style = AlvovelType.subhead,
            )
            when (tab) {
                TransformationTab.TODAY -> {
                    TransformationCard {
                        TextButton(onClick = onOpenWorkout) { Text(alvovelText("Start workout", "Commencer la séance")) }
                        TextButton(onClick = onLogProgress) { Text(alvovelText("Log progress", "Noter un progrès")) }
                        TextButton(onClick = onOpenNutrition) { Text(alvovelText("Nutrition", "Nutrition")) }
                        TextButton(onClick = onOpenDiet) { Text(alvovelText("Diet", "Alimentation")) }
                        TextButton(onClick = onOpenCoach) { Text("Coach") }
                    }
                    TransformationCheckIn(viewModel, repository, domainPlan, active, config, store, lastAppliedReview, revision)
                }
                TransformationTab.PROGRAM -> {
                    TransformationCard {
                        val plan = domainPlan.value?.plan
                        if (plan == null) {
                            Text(alvovelText("No active plan yet.", "Aucun plan actif pour l'instant."), color = Palette.textSecondary, style = AlvovelType.body)
                        } else {
                            Text(plan.structure, color = Palette.textPrimary, style = AlvovelType.headline)
                            plan.days.forEach { day ->
                                Text("${day.title} · ${day.estimatedMinutes} min", color = Palette.textPrimary, style = AlvovelType.body)
                                Text(day.exercises.joinToString(", ", transform = PlannedExerciseName), color = Palette.textSecondary, style = AlvovelType.caption)
                                // The plan day becomes the strength draft the workout opens on.
                                TextButton(onClick = {
                                    StrengthDraftStore(context).save(TransformationStrengthSessionFactory.create(domainPlan.value!!, day))
                                    onOpenWorkout()
                                }) { Text(alvovelText("Start this workout", "Commencer cette séance")) }
                            }
                        }
                    }
                    TextButton(onClick = ShowTransformationDeleteConfirmAction(confirmDelete), content = ComposableSingletonsTransformationScreenKt3.lambda3)
                }
                TransformationTab.PROGRESS -> TransformationMeasurement(viewModel, active, timeline, revision)
            }
        }
    }
    if (confirmDelete.value) {
        val active = config.value
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            text = { Text(alvovelText("Plan, reviews, measurements and photos are removed from this phone.", "Le plan, les bilans, les mesures et les photos sont supprimés de ce téléphone.")) },
            confirmButton = {
                TextButton(
                    onClick = ConfirmTransformationDeleteAction(
                        { if (active != null) scope.launch { clearTransformation(viewModel, active, context, repository, store, memoryBusy, timeline, config, domainPlan, showMemory, revision) } },
                        confirmDelete,
                    ),
                    content = ComposableSingletonsTransformationScreenKt2.lambda2,
                )
            },
            dismissButton = { TextButton(onClick = { confirmDelete.value = false }) { Text(alvovelText("Cancel", "Annuler")) } },
        )
    }
}

@Composable
private fun TransformationCard(content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Palette.surfaceRaised).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        content = content,
    )
}

/** Goal, length and training days; saving enables Transformation with them. */
@Composable
private fun TransformationSetup(
    store: TransformationStore,
    config: MutableState<TransformationStore.Config?>,
    revision: androidx.compose.runtime.MutableIntState,
) {
    val context = LocalContext.current
    val goal = remember { mutableStateOf(TransformationEngine.Goal.GENERAL_FITNESS) }
    val weeks = remember { mutableIntStateOf(12) }
    val days = remember { mutableIntStateOf(3) }
    val cloudLearning = remember { mutableStateOf(false) }
    TransformationCard {
        Text(alvovelText("Choose your goal", "Choisissez votre objectif"), color = Palette.textPrimary, style = AlvovelType.headline)
        TransformationEngine.Goal.entries.forEach { option ->
            TextButton(onClick = SelectGoalAction(option, goal)) {
                Text(option.name.lowercase().replace('_', ' '), color = if (option == goal.value) Palette.accent else Palette.textSecondary)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { weeks.intValue = (weeks.intValue - 4).coerceAtLeast(8) }) { Text("−") }
            Text(alvovelText("${weeks.intValue} weeks", "${weeks.intValue} semaines"), color = Palette.textPrimary)
            TextButton(onClick = { weeks.intValue = (weeks.intValue + 4).coerceAtMost(52) }) { Text("+") }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { days.intValue = (days.intValue - 1).coerceAtLeast(1) }) { Text("−") }
            Text(alvovelText("${days.intValue} days a week", "${days.intValue} jours par semaine"), color = Palette.textPrimary)
            TextButton(onClick = { days.intValue = (days.intValue + 1).coerceAtMost(7) }) { Text("+") }
        }
        TextButton(
            onClick = TransformationSetupSave(
                { store.save(it); config.value = it; revision.intValue += 1 },
                store.load(), ProfileStore.from(context).weightKg, goal, weeks, days, cloudLearning,
            ),
            content = ComposableSingletonsTransformationScreenKt4.lambda4,
        )
    }
}

/**
 * The review: answers left blank stay unanswered. Saving stores the review as a check-in; a
 * four-week review whose changes the active plan can take offers them as a new plan version.
 */
@Composable
private fun TransformationCheckIn(
    viewModel: AppViewModel,
    repository: TransformationRepository,
    domainPlan: MutableState<TransformationRepository.StoredPlan?>,
    active: TransformationStore.Config,
    config: MutableState<TransformationStore.Config?>,
    store: TransformationStore,
    lastAppliedReview: MutableState<Long?>,
    revision: androidx.compose.runtime.MutableIntState,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var fourWeek by remember { mutableStateOf(false) }
    val answers = remember { List(6) { mutableStateOf("") } }
    var pain by remember { mutableStateOf(false) }
    var saved by remember { mutableStateOf<Pair<TransformationCheckInSnapshot, TransformationDomain.PlanRevisionResult?>?>(null) }
    TransformationCard {
        Text(alvovelText("Check-in", "Bilan"), color = Palette.textPrimary, style = AlvovelType.headline)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = fourWeek, onCheckedChange = { fourWeek = it })
            Text(alvovelText("Four-week review", "Bilan des quatre semaines"), color = Palette.textSecondary)
        }
        listOf(
            alvovelText("Workouts completed (%)", "Séances réalisées (%)"),
            alvovelText("Energy (0–10)", "Énergie (0–10)"),
            alvovelText("Sleep (0–10)", "Sommeil (0–10)"),
            alvovelText("Stress (0–10)", "Stress (0–10)"),
            alvovelText("Soreness (0–10)", "Courbatures (0–10)"),
            alvovelText("Enjoyment (0–10)", "Plaisir (0–10)"),
        ).forEachIndexed { i, label ->
            OutlinedTextField(value = answers[i].value, onValueChange = { answers[i].value = it.filter(Char::isDigit).take(3) }, label = { Text(label) }, singleLine = true)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = pain, onCheckedChange = { pain = it })
            Text(alvovelText("Pain during training", "Douleur à l'entraînement"), color = Palette.textSecondary)
        }
        TextButton(onClick = {
            fun score(i: Int) = answers[i].value.toIntOrNull()?.coerceIn(0, 10)
            val input = TransformationDomain.CheckInInput(
                cadence = if (fourWeek) TransformationDomain.CheckInCadence.FOUR_WEEK else TransformationDomain.CheckInCadence.WEEKLY,
                workoutCompletionPct = answers[0].value.toIntOrNull()?.coerceIn(0, 100),
                nutritionAdherencePct = null,
                energy0To10 = score(1), sleep0To10 = score(2), stress0To10 = score(3), soreness0To10 = score(4),
                painReported = pain, enjoyment0To10 = score(5),
            )
            val result = TransformationDomain.DeterministicCheckInEngine().evaluate(input)
            val snapshot = TransformationCheckInSnapshot(
                UUID.randomUUID().toString(), System.currentTimeMillis() / 1000,
                if (fourWeek) TransformationReviewKind.FOUR_WEEK else TransformationReviewKind.WEEKLY,
                result.summary, result.confidence, result.working, result.needsAttention,
                result.recommendedChanges.map { it.action.name to it.reason }, emptyList(), result.safetyFlags,
            )
            val preview = domainPlan.value?.plan
                ?.takeIf { result.recommendedChanges.isNotEmpty() }
                ?.let { TransformationDomain.PlanRevisionEngine.revise(it, result.recommendedChanges) }
            scope.launch {
                saveCheckIn(viewModel, snapshot, input)
                saved = snapshot to preview
            }
        }) { Text(alvovelText("Save check-in", "Enregistrer le bilan")) }
        saved?.let { (snapshot, preview) ->
            Text(snapshot.summary, color = Palette.textPrimary, style = AlvovelType.body)
            (snapshot.attention + snapshot.safetyFlags).forEach { Text(it, color = Palette.textSecondary, style = AlvovelType.caption) }
            val revised = preview?.revisedPlan
            if (preview != null && revised != null && lastAppliedReview.value != snapshot.occurredAtEpochSec) {
                Text(preview.reason, color = Palette.textSecondary, style = AlvovelType.caption)
                TextButton(onClick = {
                    scope.launch {
                        applyPlanRevision(repository, revised, preview, viewModel, snapshot, active, context, domainPlan, store, config, lastAppliedReview, revision)
                    }
                }) { Text(alvovelText("Create new version", "Créer une nouvelle version")) }
            }
        }
    }
}

/** Today's weight and waist; the latest stored measurements are listed under the form. */
@Composable
private fun TransformationMeasurement(
    viewModel: AppViewModel,
    active: TransformationStore.Config,
    timeline: MutableState<List<LifestyleEvent>>,
    revision: androidx.compose.runtime.MutableIntState,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val weight = remember { mutableStateOf("") }
    val waist = remember { mutableStateOf("") }
    var comparable by remember { mutableStateOf(true) }
    TransformationCard {
        Text(alvovelText("Measurement", "Mesure"), color = Palette.textPrimary, style = AlvovelType.headline)
        OutlinedTextField(value = weight.value, onValueChange = { weight.value = it }, label = { Text(alvovelText("Weight (kg)", "Poids (kg)")) }, singleLine = true)
        OutlinedTextField(value = waist.value, onValueChange = { waist.value = it }, label = { Text(alvovelText("Waist (cm)", "Tour de taille (cm)")) }, singleLine = true)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = comparable, onCheckedChange = { comparable = it })
            Text(alvovelText("Same conditions as before", "Mêmes conditions qu'avant"), color = Palette.textSecondary)
        }
        val measurement = TransformationDomain.BodyMeasurement(
            LocalDate.now(), weight.value.replace(',', '.').toDoubleOrNull(), waist.value.replace(',', '.').toDoubleOrNull(), comparable,
        )
        if (TransformationDomain.BodyMeasurementEngine.isValid(measurement, LocalDate.now())) {
            TextButton(onClick = {
                scope.launch {
                    saveMeasurementAndSync(viewModel, measurement, active, context)
                    weight.value = ""
                    waist.value = ""
                    revision.intValue += 1
                }
            }, content = ComposableSingletonsTransformationScreenKt4.lambda4)
        }
        timeline.value.filter { it.type == LifestyleEventType.BODY_MEASUREMENT }.sortedByDescending { it.occurredAtEpochSec }.take(5).forEach { e ->
            Text(
                listOfNotNull(e.attributes["weightKg"]?.let { "$it kg" }, e.attributes["waistCm"]?.let { "$it cm" }).joinToString(" · "),
                color = Palette.textSecondary,
                style = AlvovelType.caption,
            )
        }
    }
}
