/*
 * Hosts the Transformation flow and its helpers. TransformationScreen holds the loaded state: a
 * LaunchedEffect keyed on a revision counter rereads the store's config, the repository's profile,
 * intake draft and active plan, and the transformation events of the lifestyle timeline. Every
 * section that writes data bumps that counter rather than patching the state itself. With no
 * config or no profile the intake runs and saves each step, and finishing it stores the profile,
 * the plan and the config in that order. The tab sections, dialogs and small controls below all
 * work on MutableState holders handed down from the screen.
 */
package app.alvovel.ui

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.alvovel.analytics.TransformationDomain
import app.alvovel.analytics.TransformationEngine
import app.alvovel.analytics.TransformationPlanExecution
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.LifestyleEventType
import app.alvovel.data.TransformationRepository
import app.alvovel.data.WhoopDatabase
import java.io.File
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * Transformation: the intake (steps 0 to 12) until a profile is complete, then three tabs. Today
 * holds the ways into the workout, coach and nutrition and the review (check-in); a four-week
 * review whose changes the active plan can take offers a new plan version. Program lists the
 * active plan, its settings, the personal memory and deletes the Transformation data; Progress
 * records body measurements and progress photos.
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
    // The program settings (goal, weeks, start date, days) come from this store, while the
    // profile, the intake draft and the plans come from the database repository.
    val store = remember { TransformationStore.from(context) }
    val repository = remember { TransformationRepository(WhoopDatabase.get(context)) }
    // Null until the first load, and after it whenever no program has been saved; a null here or a
    // null profile sends the screen to the intake.
    val config = remember { mutableStateOf<TransformationStore.Config?>(null) }
    val profile = remember { mutableStateOf<TransformationRepository.StoredProfile?>(null) }
    // Each load replaces the draft and step with the stored ones; until then the intake shows an
    // empty draft at step 0.
    val draft = remember { mutableStateOf(TransformationDomain.OnboardingDraft()) }
    val step = remember { mutableIntStateOf(0) }
    // The active plan with its stored row, whose id, version, profile revision and creation time
    // are passed to the execution summary and the skip events.
    val domainPlan = remember { mutableStateOf<TransformationRepository.StoredPlan?>(null) }
    // Transformation events from the lifestyle timeline, read by the plan summary, the skip toggle
    // and the measurement list.
    val timeline = remember { mutableStateOf(emptyList<LifestyleEvent>()) }
    // Bumped after every write; it is the reload's only key, so raising it rereads everything.
    val revision = remember { mutableIntStateOf(0) }
    // Stays false until the first load finishes, so the intake does not flash up before a stored
    // program is known.
    val loaded = remember { mutableStateOf(false) }
    // The occurrence second of the review whose plan update was applied, used to hide that
    // review's offer.
    val lastAppliedReview = remember { mutableStateOf<Long?>(null) }
    // Shared with the memory dialog, whose buttons stay disabled while it is true, and handed to
    // clearTransformation.
    val memoryBusy = remember { mutableStateOf(false) }
    val showMemory = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    var tab by remember { mutableStateOf(TransformationTab.TODAY) }
    val scope = rememberCoroutineScope()
    // Runs at the first composition and after every revision bump; the reads happen in sequence,
    // and loaded is set only after all of them.
    LaunchedEffect(revision.intValue) {
        config.value = store.load()
        profile.value = repository.profile()
        // After a reset there is no draft left, and the intake starts again from its first step.
        val stored = repository.draft()
        draft.value = stored?.draft ?: TransformationDomain.OnboardingDraft()
        // A stored step outside the intake's range is clamped into it: a stored 15 opens step 12,
        // and no stored draft opens step 0.
        step.intValue = stored?.onboardingStep?.coerceIn(0, 12) ?: 0
        domainPlan.value = repository.activePlan()
        // Every timeline event from epoch second 1 onward, kept only when its source starts with
        // transformation, as the measurement and review events do.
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
        // Before the first load finishes, only a placeholder card is shown.
        if (!loaded.value) {
            TransformationCard(content = ComposableSingletonsTransformationScreenKt.loadingPlaceholder)
        } else if (active == null || profile.value == null) {
            TransformationOnboarding(
                draft,
                step,
                onProgress = { value, index -> scope.launch { repository.saveDraft(value, index) } },
                onComplete = { completed, plan, cloudLearning ->
                    scope.launch {
                        // The profile is stored first, then the plan made from it, then the
                        // config; the revision bump comes last, so the reload finds all three and
                        // leaves the intake.
                        repository.saveProfile(completed, 12, true)
                        repository.activatePlan(completed, plan, plan.reason)
                        // The config starts today and uses the plan's day count; the length is the
                        // loaded config's weeks, or 12 when none was loaded.
                        store.save(
                            TransformationStore.Config(
                                true, engineGoal(completed.primaryGoal), LocalDate.now(), active?.programWeeks ?: 12,
                                plan.days.size, completed.weightKg, cloudLearning,
                            ),
                        )
                        revision.intValue += 1
                        viewModel.notifyContextChanged()
                    }
                },
            )
        } else {
            // The chosen tab lives in this composition's state, so reloads keep it.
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
            // Whole weeks since the start date, plus one: the start day and the six days after it
            // are week 1, and the eighth day begins week 2.
            val week = ChronoUnit.WEEKS.between(active.startDate, LocalDate.now()) + 1
            Text(
                alvovelText("Week $week of ${active.programWeeks} · ${active.trainingDaysPerWeek} days a week", "Semaine $week sur ${active.programWeeks} · ${active.trainingDaysPerWeek} jours par semaine"),
                color = Palette.textSecondary,
                style = AlvovelType.subhead,
            )
            // The tab row and the week line stay above whichever tab is chosen.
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
                        // A stored row without a plan is treated the same as having no plan. The
                        // execution summary is given the day the row was created, in the device's
                        // time zone, as planActiveFrom.
                        val stored = domainPlan.value
                        val plan = stored?.plan
                        if (stored == null || plan == null) {
                            Text(alvovelText("No active plan yet.", "Aucun plan actif pour l'instant."), color = Palette.textSecondary, style = AlvovelType.body)
                        } else {
                            Text(plan.structure, color = Palette.textPrimary, style = AlvovelType.headline)
                            // This week's execution of each day: its receipts and manual skips.
                            val execution = TransformationPlanExecution.summarize(
                                stored.row.id, stored.row.version, plan.days, timeline.value,
                                planActiveFrom = Instant.ofEpochMilli(stored.row.createdAtEpochMs).atZone(ZoneId.systemDefault()).toLocalDate(),
                            )
                            // The skip event names the plan id, version, profile revision, day and
                            // the summary's week start. Skipping saves it; undoing deletes the
                            // timeline event whose id equals the one skipEvent gives. Either way
                            // the screen then reloads.
                            val onSetSkipped: (TransformationRepository.StoredPlan, TransformationDomain.WorkoutDay, Boolean) -> Unit = { s, day, skipped ->
                                scope.launch {
                                    val skip = TransformationPlanExecution.skipEvent(s.row.id, s.row.version, s.row.profileRevision, day.id, day.title, execution.weekStart)
                                    val events = LifestyleEventStore(viewModel.repo)
                                    if (skipped) events.save(skip) else timeline.value.firstOrNull { it.id == skip.id }?.let { events.delete(it) }
                                    revision.intValue += 1
                                }
                            }
                            plan.days.forEach { day ->
                                val dayExecution = execution.days.firstOrNull { it.workoutDayId == day.id }
                                Text("${day.title} · ${day.estimatedMinutes} min", color = Palette.textPrimary, style = AlvovelType.body)
                                // The day's status for the week, shown through enumText; a day
                                // with no entry in the summary shows no status.
                                dayExecution?.let { Text(enumText(it.status.name), color = Palette.textSecondary, style = AlvovelType.caption) }
                                // The button offers Undo only when this week's status is SKIPPED.
                                TextButton(onClick = SetDaySkippedAction(onSetSkipped, stored, day, dayExecution)) {
                                    Text(
                                        if (dayExecution?.status == TransformationPlanExecution.Status.SKIPPED) alvovelText("Undo skip", "Annuler le saut")
                                        else alvovelText("Skip this week", "Sauter cette semaine"),
                                    )
                                }
                                // The day's exercises by name, joined with commas.
                                Text(day.exercises.joinToString(", ", transform = PlannedExerciseName), color = Palette.textSecondary, style = AlvovelType.caption)
                                // The plan day becomes the strength draft the workout opens on.
                                TextButton(onClick = {
                                    StrengthDraftStore(context).save(TransformationStrengthSessionFactory.create(domainPlan.value!!, day))
                                    onOpenWorkout()
                                }) { Text(alvovelText("Start this workout", "Commencer cette séance")) }
                            }
                        }
                    }
                    // Settings, memory and deletion follow the plan card on the Program tab.
                    TransformationSetup(store, config, revision)
                    TextButton(onClick = { showMemory.value = true }, content = { ComposableSingletonsTransformationScreenKt.personalMemoryTitle() })
                    TextButton(onClick = ShowTransformationDeleteConfirmAction(confirmDelete), content = ComposableSingletonsTransformationScreenKt.deleteDataLabel)
                }
                TransformationTab.PROGRESS -> {
                    // The measurement form and the photos both take the active config.
                    TransformationMeasurement(viewModel, active, timeline, revision)
                    TransformationPhotos(active)
                }
            }
        }
    }
    if (showMemory.value) TransformationMemoryDialog(viewModel, memoryBusy, showMemory)
    // The config is read when the dialog composes, and confirming launches clearTransformation
    // only when a config is present.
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
                    content = ComposableSingletonsTransformationScreenKt.confirmResetLabel,
                )
            },
            dismissButton = { TextButton(onClick = { confirmDelete.value = false }) { CancelLabel() } },
        )
    }
}

/** Replaces the intake draft with [value]. */
internal fun setDraft(draft: MutableState<TransformationDomain.OnboardingDraft>, value: TransformationDomain.OnboardingDraft) {
    draft.value = value
}

/** Moves the intake to [nextValue] and hands the draft with its step to [onProgress]. */
internal fun moveTo(
    onProgress: (TransformationDomain.OnboardingDraft, Int) -> Unit,
    step: MutableIntState,
    draft: MutableState<TransformationDomain.OnboardingDraft>,
    nextValue: Int,
) {
    // The step changes first and the store receives the new index, so a resumed intake opens on
    // the step just shown.
    step.intValue = nextValue
    onProgress(draft.value, nextValue)
}

/**
 * setOf(A).toggle(B) gives {A, B}, and setOf(A).toggle(A) gives an empty set.
 */
internal fun <T> Set<T>.toggle(item: T): Set<T> = if (item in this) this - item else this + item

/** The program goal that the settings and the training goal use for an intake goal. */
private fun engineGoal(goal: TransformationDomain.Goal) = when (goal) {
    TransformationDomain.Goal.BUILD_MUSCLE -> TransformationEngine.Goal.MUSCLE_GAIN
    TransformationDomain.Goal.LOSE_BODY_FAT -> TransformationEngine.Goal.FAT_LOSS
    TransformationDomain.Goal.BODY_RECOMPOSITION -> TransformationEngine.Goal.RECOMPOSITION
    TransformationDomain.Goal.IMPROVE_STRENGTH -> TransformationEngine.Goal.STRENGTH
    TransformationDomain.Goal.IMPROVE_CARDIO_FITNESS -> TransformationEngine.Goal.ENDURANCE
    // Two intake goals share GENERAL_FITNESS, so the program goal cannot tell them apart.
    TransformationDomain.Goal.GENERAL_HEALTH_ENERGY, TransformationDomain.Goal.RETURN_AFTER_INACTIVITY -> TransformationEngine.Goal.GENERAL_FITNESS
}

/**
 * The raised, rounded panel that each section of the screen sits in; its children stack with 4 dp
 * gaps.
 */
@Composable
private fun TransformationCard(content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Palette.surfaceRaised).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        content = content,
    )
}

/**
 * The whole row toggles, and the checkbox has no handler of its own, so one tap flips the value
 * once and accessibility sees a single toggle.
 */
@Composable
private fun CheckRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = null)
        Text(label, color = Palette.textSecondary, style = AlvovelType.body)
    }
}

/**
 * Shows a title and one button per option, with selected options in the accent colour; a tap
 * always calls onSelect, even on an option that is already selected.
 */
@Composable
private fun <T> Choices(title: String, options: List<T>, selected: (T) -> Boolean, label: @Composable (T) -> String, onSelect: (T) -> Unit) {
    Text(title, color = Palette.textPrimary, style = AlvovelType.subhead)
    options.forEach { option ->
        TextButton(onClick = { onSelect(option) }) {
            Text(label(option), color = if (selected(option)) Palette.accent else Palette.textSecondary)
        }
    }
}

/** A whole-number answer; the field shows the stored value, so a bounded answer shows its bound. */
@Composable
private fun IntField(label: String, value: Int?, onValue: (String) -> Unit) {
    // A null value shows as an empty field.
    OutlinedTextField(value = value?.toString().orEmpty(), onValueChange = onValue, label = { Text(label) }, singleLine = true)
}

/**
 * The typed text is kept here, starting from initial, which is read only at the first composition;
 * partial input such as 172. therefore stays visible while onValue receives every change.
 */
@Composable
private fun TextAnswer(label: String, initial: String, onValue: (String) -> Unit) {
    var text by remember { mutableStateOf(initial) }
    OutlinedTextField(value = text, onValueChange = { text = it; onValue(it) }, label = { Text(label) }, singleLine = true)
}

/**
 * The intake: one step of the draft at a time, 0 to 12. Each move stores the draft with its step;
 * the last step shows the safety decision and the plan made from the completed profile, which
 * Create my plan hands to onComplete.
 */
@Composable
private fun TransformationOnboarding(
    draft: MutableState<TransformationDomain.OnboardingDraft>,
    step: MutableIntState,
    onProgress: (TransformationDomain.OnboardingDraft, Int) -> Unit,
    onComplete: (TransformationDomain.Profile, TransformationDomain.WorkoutPlan, Boolean) -> Unit,
) {
    // The safety decision, the complete profile and the plan are recomputed from the draft on
    // every recomposition, so the last step always reflects the latest answers.
    val value = draft.value
    val update: (TransformationDomain.OnboardingDraft) -> Unit = { setDraft(draft, it) }
    val safety = TransformationDomain.DeterministicSafetyScreeningEngine().evaluate(value.safety)
    // Null while any answer is missing or out of range; a plan is generated only when a profile
    // exists.
    val completeProfile = value.completedProfile()
    val generatedPlan = completeProfile?.let { TransformationDomain.RuleBasedWorkoutRecommendationEngine().generate(it, safety) }
    TransformationCard {
        // Steps are shown counting from one, so stored step 0 reads as Step 1 of 13.
        Text(alvovelText("Step ${step.intValue + 1} of 13", "Étape ${step.intValue + 1} sur 13"), color = Palette.textSecondary, style = AlvovelType.caption)
        when (step.intValue) {
            0 -> {
                Text(alvovelText("Before you start", "Avant de commencer"), color = Palette.textPrimary, style = AlvovelType.headline)
                CheckRow(alvovelText("I understand Alvovel gives general training guidance, not medical advice.", "Je comprends qu'Alvovel donne des conseils d'entraînement généraux, pas un avis médical."), value.consentAccepted) { update(value.copy(consentAccepted = it)) }
                CheckRow(alvovelText("My answers are stored on this phone to build my plan.", "Mes réponses sont enregistrées sur ce téléphone pour construire mon plan."), value.privacyAccepted) { update(value.copy(privacyAccepted = it)) }
            }
            1 -> Choices(alvovelText("Your main goal", "Votre objectif principal"), TransformationDomain.Goal.entries, { it == value.primaryGoal }, { enumText(it.name) }) {
                OnboardingDraftUpdate1(draft)(value.copy(primaryGoal = it))
            }
            2 -> {
                // Each box flips one screening answer, and the message below is evaluated again
                // from the answers after each change.
                val onScreening = SafetyScreeningUpdate(draft)
                val s = value.safety
                Text(alvovelText("Safety check", "Contrôle de sécurité"), color = Palette.textPrimary, style = AlvovelType.headline)
                CheckRow(alvovelText("Chest discomfort with activity", "Gêne thoracique à l'effort"), s.chestDiscomfortWithActivity, SafetyStepToggle1(onScreening, s))
                CheckRow(alvovelText("Chest discomfort at rest right now", "Gêne thoracique au repos en ce moment"), s.chestDiscomfortAtRestNow, SafetyStepToggle2(onScreening, s))
                CheckRow(alvovelText("Unexplained fainting or loss of balance", "Évanouissement ou perte d'équilibre inexpliqués"), s.unexplainedFaintingOrLossOfBalance, SafetyStepToggle3(onScreening, s))
                CheckRow(alvovelText("Unusual breathlessness at rest or with light activity", "Essoufflement inhabituel au repos ou à l'effort léger"), s.unusualBreathlessnessAtRestOrLightActivity, SafetyStepToggle4(onScreening, s))
                CheckRow(alvovelText("A known heart, lung or metabolic condition", "Une maladie cardiaque, pulmonaire ou métabolique connue"), s.knownCardiacPulmonaryMetabolicCondition, SafetyStepToggle5(onScreening, s))
                CheckRow(alvovelText("A clinician advised me to limit exercise", "Un soignant m'a conseillé de limiter l'exercice"), s.clinicianAdvisedExerciseRestriction, SafetyStepToggle6(onScreening, s))
                CheckRow(alvovelText("Recent surgery or an acute injury", "Chirurgie récente ou blessure aiguë"), s.recentSurgeryOrAcuteInjury, SafetyStepToggle7(onScreening, s))
                CheckRow(alvovelText("A fever or acute illness right now", "Fièvre ou maladie aiguë en ce moment"), s.currentFeverOrAcuteIllness, SafetyStepToggle8(onScreening, s))
                CheckRow(alvovelText("Pregnancy and I want specific guidance", "Grossesse, avec un besoin de conseils adaptés"), s.pregnancyNeedsGuidance, SafetyStepToggle9(onScreening, s))
                CheckRow(alvovelText("Another reason exercise may be unsafe", "Une autre raison pour laquelle l'exercice pourrait être risqué"), s.otherReasonExerciseMayBeUnsafe) { onScreening(s.copy(otherReasonExerciseMayBeUnsafe = it)) }
                // The safety engine's message for the answers as they stand.
                Text(safety.message, color = Palette.textSecondary, style = AlvovelType.caption)
            }
            3 -> {
                val onChange = OnboardingDraftUpdate3(draft)
                // Blank or non-numeric input stores null, and since the field shows the stored
                // value, it then appears empty.
                IntField(alvovelText("Age", "Âge"), value.ageYears) { onChange(value.copy(ageYears = it.toIntOrNull())) }
                // Height and weight accept a comma as the decimal mark; unreadable text stores
                // null while the typed text stays in the field.
                TextAnswer(alvovelText("Height (cm)", "Taille (cm)"), value.heightCm?.toString().orEmpty()) { onChange(draft.value.copy(heightCm = it.replace(',', '.').toDoubleOrNull())) }
                TextAnswer(alvovelText("Weight (kg)", "Poids (kg)"), value.weightKg?.toString().orEmpty()) { onChange(draft.value.copy(weightKg = it.replace(',', '.').toDoubleOrNull())) }
                // The sex answer is stored as the lowercase string female or male.
                Choices(alvovelText("Sex used for calculations", "Sexe utilisé pour les calculs"), listOf("female", "male"), { it == value.calculationSex }, { enumText(it) }) {
                    ProfileStepRawAction(onChange, value, it)()
                }
            }
            4 -> {
                val onChange = OnboardingDraftUpdate4(draft)
                Choices(alvovelText("Daily activity", "Activité quotidienne"), TransformationDomain.DailyActivity.entries, { it == value.dailyActivity }, { DailyActivityLabel(it) }) { onChange(value.copy(dailyActivity = it)) }
                Choices(alvovelText("Work load", "Charge au travail"), TransformationDomain.OccupationLoad.entries, { it == value.occupationLoad }, { OccupationLoadLabel(it) }) { onChange(value.copy(occupationLoad = it)) }
                TextAnswer(alvovelText("Typical sleep (hours)", "Sommeil habituel (heures)"), value.typicalSleepHours?.toString().orEmpty(), DailyContextDoubleChange(onChange, value))
                Choices(alvovelText("Current stress", "Stress actuel"), TransformationDomain.StressLevel.entries, { it == value.currentStress }, { StressLevelLabel(it) }) { onChange(draft.value.copy(currentStress = it)) }
            }
            5 -> {
                val onChange = OnboardingDraftUpdate5(draft)
                Choices(alvovelText("Training experience", "Expérience d'entraînement"), TransformationDomain.Experience.entries, { it == value.experience }, ExperienceStepLabel) { onChange(value.copy(experience = it)) }
                Choices(alvovelText("Recent consistency", "Régularité récente"), TransformationDomain.Consistency.entries, { it == value.recentConsistency }, ExperienceConsistencyLabel) { onChange(value.copy(recentConsistency = it)) }
            }
            6 -> {
                val onChange = OnboardingDraftUpdate6(draft)
                Text(alvovelText("Equipment you can use", "Matériel disponible"), color = Palette.textPrimary, style = AlvovelType.subhead)
                // CUSTOM is not offered here, and each box adds or removes one item through
                // toggle.
                TransformationDomain.Equipment.entries.filter { it != TransformationDomain.Equipment.CUSTOM }.forEach { item ->
                    CheckRow(enumText(item.name), item in value.equipment) { onChange(value.copy(equipment = value.equipment.toggle(item))) }
                }
            }
            7 -> {
                val onChange = OnboardingDraftUpdate7(draft)
                Text(alvovelText("Training days", "Jours d'entraînement"), color = Palette.textPrimary, style = AlvovelType.subhead)
                // Highlighted days are those in availableDays, and the labels use the device
                // locale's full day names.
                DayOfWeek.entries.forEach { day ->
                    TextButton(onClick = ScheduleStepDayToggle(onChange, value, day)) {
                        Text(day.getDisplayName(TextStyle.FULL, Locale.getDefault()), color = if (day in value.availableDays) Palette.accent else Palette.textSecondary)
                    }
                }
                // The session length is a whole number of minutes; any other input clears it.
                IntField(alvovelText("Session length (minutes)", "Durée de séance (minutes)"), value.sessionMinutes) { onChange(value.copy(sessionMinutes = it.toIntOrNull())) }
                Choices(alvovelText("Preferred time", "Moment préféré"), TransformationDomain.WorkoutTime.entries, { it == value.preferredTime }, ScheduleStep2) { onChange(value.copy(preferredTime = it)) }
            }
            8 -> {
                val onChange = OnboardingDraftUpdate8(draft)
                val onLimitations = LimitationsUpdate(draft)
                Choices(alvovelText("Where you train", "Lieu d'entraînement"), TransformationDomain.TrainingLocation.entries, { it == value.location }, PreferencesTrainingLocationLabel) { onChange(value.copy(location = it)) }
                Choices(alvovelText("Training style", "Style d'entraînement"), TransformationDomain.TrainingStyle.entries, { it == value.style }, PreferencesTrainingStyleLabel) { onChange(value.copy(style = it)) }
                Text(alvovelText("Painful or limited areas", "Zones douloureuses ou limitées"), color = Palette.textPrimary, style = AlvovelType.subhead)
                // Checking an area adds Limitation(area) with its other fields at their defaults,
                // and unchecking removes every limitation for that area.
                TransformationDomain.BodyArea.entries.forEach { area ->
                    val limited = value.limitations.any { it.area == area }
                    CheckRow(enumText(area.name), limited) {
                        onLimitations(if (limited) value.limitations.filterNot { it.area == area } else value.limitations + TransformationDomain.Limitation(area))
                    }
                }
            }
            9 -> {
                // Step 9 writes the draft directly through update.
                Choices(alvovelText("Coaching style", "Style de coaching"), TransformationDomain.CoachingStyle.entries, { it == value.coachingStyle }, PreferencesCoachingStyleLabel) { update(value.copy(coachingStyle = it)) }
                Choices(alvovelText("Units", "Unités"), TransformationDomain.UnitSystem.entries, { it == value.units }, PreferencesUnitSystemLabel) { update(value.copy(units = it)) }
                CheckRow(alvovelText("Quiet exercises only", "Exercices silencieux uniquement"), value.quietRequired, PreferencesStep9Toggle1(update, value))
                CheckRow(alvovelText("Floor exercises are fine", "Les exercices au sol me conviennent"), value.floorExercisesAllowed, PreferencesStep9Toggle2(update, value))
            }
            10 -> {
                val onChange = OnboardingDraftUpdate10(draft)
                // The baseline fields appear only while a baseline is present.
                CheckRow(alvovelText("Add an optional baseline", "Ajouter un point de départ facultatif"), value.baseline != null, BaselineAssessmentToggle(onChange, value))
                value.baseline?.let { baseline ->
                    IntField(alvovelText("Sit-to-stand repetitions", "Levers de chaise"), baseline.sitToStandRepetitions, BaselineField0Input(onChange, value, baseline))
                    // A variation is highlighted when its lowercase form equals the stored
                    // variation, so Wall matches wall.
                    Choices(alvovelText("Push-up variation", "Variante de pompe"), listOf("Wall", "Incline", "Floor"), { it.lowercase() == baseline.pushUpVariation }, { enumText(it) }) {
                        BaselineVariationSelector(onChange, value, baseline, it)()
                    }
                    IntField(alvovelText("Push-up repetitions", "Pompes"), baseline.pushUpRepetitions, BaselineField2Input(onChange, value, baseline))
                    IntField(alvovelText("Hinge comfort (0–10)", "Aisance en charnière (0–10)"), baseline.hingeComfort0To10, BaselineField3Input(onChange, value, baseline))
                    IntField(alvovelText("Core hold (seconds)", "Gainage (secondes)"), baseline.coreHoldSeconds, BaselineField4Input(onChange, value, baseline))
                    IntField(alvovelText("Brisk walk (minutes)", "Marche rapide (minutes)"), baseline.briskWalkMinutes, BaselineField5Input(onChange, value, baseline))
                    IntField(alvovelText("Effort (0–10)", "Effort (0–10)"), baseline.effort0To10, BaselineField6Input(onChange, value, baseline))
                    IntField(alvovelText("Pain (0–10)", "Douleur (0–10)"), baseline.pain0To10, BaselineField7Input(onChange, value, baseline))
                }
            }
            11 -> {
                val onChange = OnboardingDraftUpdate11(draft)
                // The text is split on commas, trimmed, stripped of blanks and made into a set:
                // nuts, , fish gives nuts and fish. The field starts from the restrictions joined
                // with a comma and a space.
                TextAnswer(alvovelText("Foods you avoid (comma separated)", "Aliments évités (séparés par des virgules)"), value.nutrition.restrictions.joinToString(", ")) { raw ->
                    NutritionDislikesChange(onChange, draft.value)(raw.split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet())
                }
                TextAnswer(alvovelText("Eating pattern", "Habitudes alimentaires"), value.nutrition.dietaryPattern.orEmpty()) { NutritionNotesChange(onChange, draft.value)(it) }
                CheckRow(alvovelText("Track calories and macros", "Suivre les calories et les macros"), value.nutrition.calorieTrackingWanted, NutritionTrackingToggle(onChange, value))
            }
            else -> {
                val onChange = OnboardingDraftUpdate12(draft)
                Text(alvovelText("Your plan", "Votre plan"), color = Palette.textPrimary, style = AlvovelType.headline)
                Text(safety.message, color = Palette.textSecondary, style = AlvovelType.body)
                if (completeProfile == null) {
                    Text(alvovelText("Some answers are missing or out of range.", "Certaines réponses manquent ou sont hors limites."), color = Palette.statusCritical, style = AlvovelType.body)
                }
                generatedPlan?.let { plan ->
                    Text(plan.structure, color = Palette.textPrimary, style = AlvovelType.subhead)
                    plan.days.forEach { Text("${it.title} · ${it.estimatedMinutes} min", color = Palette.textSecondary, style = AlvovelType.caption) }
                }
                CheckRow(alvovelText("Learn from my timeline in the cloud", "Apprendre de ma chronologie dans le cloud"), value.cloudLearningEnabled, ConsentAnalyticsToggle(onChange, value))
            }
        }
        Row {
            // Previous appears from step 1 onward, and both buttons act through actions that also
            // receive onProgress and the draft.
            if (step.intValue > 0) TextButton(onClick = OnboardingStepBack(step, onProgress, draft)) { Text(alvovelText("Previous", "Précédent")) }
            // At step 12 the label reads Create my plan, and the action receives the complete
            // profile, the generated plan and onComplete.
            TextButton(onClick = OnboardingAdvance(completeProfile, generatedPlan, onComplete, step, onProgress, draft)) {
                Text(if (step.intValue < 12) alvovelText("Next", "Suivant") else alvovelText("Create my plan", "Créer mon plan"))
            }
        }
    }
}

/** Goal, length and training days of the program; saving keeps its start date and baseline weight. */
@Composable
private fun TransformationSetup(
    store: TransformationStore,
    config: MutableState<TransformationStore.Config?>,
    revision: androidx.compose.runtime.MutableIntState,
) {
    val context = LocalContext.current
    val existing = config.value
    // The initial values come from the config once, so later config changes do not reset what is
    // being adjusted here.
    val goal = remember { mutableStateOf(existing?.goal ?: TransformationEngine.Goal.GENERAL_FITNESS) }
    val weeks = remember { mutableIntStateOf(existing?.programWeeks ?: 12) }
    val days = remember { mutableIntStateOf(existing?.trainingDaysPerWeek ?: 3) }
    val cloudLearning = remember { mutableStateOf(existing?.cloudLearningEnabled ?: false) }
    TransformationCard {
        Text(alvovelText("Choose your goal", "Choisissez votre objectif"), color = Palette.textPrimary, style = AlvovelType.headline)
        // Goals show their enum names in lowercase with spaces, so MUSCLE_GAIN reads muscle gain.
        TransformationEngine.Goal.entries.forEach { option ->
            TextButton(onClick = SelectGoalAction(option, goal)) {
                Text(option.name.lowercase().replace('_', ' '), color = if (option == goal.value) Palette.accent else Palette.textSecondary)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weeks change in steps of 4 within 8..52: 12 goes down to 8 and no lower, and 48 goes
            // up to 52 and no higher.
            TextButton(onClick = { weeks.intValue = (weeks.intValue - 4).coerceAtLeast(8) }) { Text("−") }
            Text(alvovelText("${weeks.intValue} weeks", "${weeks.intValue} semaines"), color = Palette.textPrimary)
            TextButton(onClick = { weeks.intValue = (weeks.intValue + 4).coerceAtMost(52) }) { Text("+") }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Days a week change in steps of 1 within 1..7.
            TextButton(onClick = { days.intValue = (days.intValue - 1).coerceAtLeast(1) }) { Text("−") }
            Text(alvovelText("${days.intValue} days a week", "${days.intValue} jours par semaine"), color = Palette.textPrimary)
            TextButton(onClick = { days.intValue = (days.intValue + 1).coerceAtMost(7) }) { Text("+") }
        }
        // The save action receives the config loaded from the store at composition, together with
        // the profile weight; the callback stores the new config, shows it and bumps the revision.
        TextButton(
            onClick = TransformationSetupSave(
                { store.save(it); config.value = it; revision.intValue += 1 },
                store.load(), ProfileStore.from(context).weightKg, goal, weeks, days, cloudLearning,
            ),
            content = ComposableSingletonsTransformationScreenKt.saveLabel,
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
    // Six text answers in label order, completion first and then the five 0–10 scores; each keeps
    // at most three digits.
    val answers = remember { List(6) { mutableStateOf("") } }
    var pain by remember { mutableStateOf(false) }
    var saved by remember { mutableStateOf<Pair<TransformationCheckInSnapshot, TransformationDomain.PlanRevisionResult?>?>(null) }
    var showRevision by remember { mutableStateOf(false) }
    TransformationCard {
        Text(alvovelText("Check-in", "Bilan"), color = Palette.textPrimary, style = AlvovelType.headline)
        // Checked means the four-week cadence and review kind, and unchecked means weekly.
        CheckRow(alvovelText("Four-week review", "Bilan des quatre semaines"), fourWeek) { fourWeek = it }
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
        CheckRow(alvovelText("Pain during training", "Douleur à l'entraînement"), pain) { pain = it }
        // Blank answers become null, scores are clamped to 0..10 and completion to 0..100, so an
        // energy of 15 counts as 10 and 250% as 100; nutrition adherence is not asked and stays
        // null. Each save gets a fresh UUID and therefore a separate check-in event, with strength
        // evidence left empty.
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
                // The review is stored first, and only then does the result appear, together with
                // the revision preview that was computed before the launch when a plan exists and
                // changes were recommended.
                saveCheckIn(viewModel, snapshot, input)
                saved = snapshot to preview
            }
        }) { Text(alvovelText("Save check-in", "Enregistrer le bilan")) }
        saved?.let { (snapshot, preview) ->
            Text(snapshot.summary, color = Palette.textPrimary, style = AlvovelType.body)
            (snapshot.attention + snapshot.safetyFlags).forEach { Text(it, color = Palette.textSecondary, style = AlvovelType.caption) }
            // The update offer disappears once this review's changes are applied, matched by the
            // review's occurrence second.
            if (preview != null && lastAppliedReview.value != snapshot.occurredAtEpochSec) {
                Text(preview.reason, color = Palette.textSecondary, style = AlvovelType.caption)
                TextButton(onClick = { showRevision = true }) { ConfirmPlanUpdateLabel() }
            }
            if (showRevision && preview != null) {
                // Creating applies the revised plan in the background, while keeping drops the
                // preview from the saved result, so the offer does not come back for this review.
                TransformationPlanRevisionDialog(
                    preview,
                    onCreate = { revised ->
                        showRevision = false
                        scope.launch {
                            applyPlanRevision(repository, revised, preview, viewModel, snapshot, active, context, domainPlan, store, config, lastAppliedReview, revision)
                        }
                    },
                    onKeep = {
                        showRevision = false
                        saved = snapshot to null
                    },
                )
            }
        }
    }
}

/** The changes a review proposes; a new plan version is made only when the plan can take them. */
@Composable
private fun TransformationPlanRevisionDialog(
    preview: TransformationDomain.PlanRevisionResult,
    onCreate: (TransformationDomain.WorkoutPlan) -> Unit,
    onKeep: () -> Unit,
) {
    // Applied changes are listed with a plus and withheld ones with a minus, and the create button
    // is disabled when there is no revised plan.
    AlertDialog(
        onDismissRequest = onKeep,
        title = { Text(alvovelText("Plan update", "Mise à jour du plan")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(preview.reason, style = AlvovelType.body)
                preview.applied.forEach { Text("+ ${it.reason}", style = AlvovelType.caption) }
                preview.withheld.forEach { Text("− ${it.reason}", style = AlvovelType.caption) }
            }
        },
        confirmButton = {
            TextButton(onClick = { preview.revisedPlan?.let(onCreate) }, enabled = preview.revisedPlan != null, content = { PlanRevisionButtonLabel(preview)(this) })
        },
        dismissButton = { TextButton(onClick = onKeep) { KeepCurrentPlanLabel() } },
    )
}

/**
 * The personal memory (the lifestyle timeline): sync it, export it to a file, or delete it after a
 * second confirmation.
 */
@Composable
private fun TransformationMemoryDialog(
    viewModel: AppViewModel,
    memoryBusy: MutableState<Boolean>,
    showMemory: MutableState<Boolean>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val memoryRevision = remember { mutableIntStateOf(0) }
    var confirmMemoryDelete by remember { mutableStateOf(false) }
    // The texts are resolved during composition because the export runs in a coroutine outside it.
    val savedText = alvovelText("Memory exported.", "Mémoire exportée.")
    val failedText = alvovelText("Memory export failed.", "Échec de l'export de la mémoire.")
    // A cancelled save dialog gives null, and nothing runs.
    val export = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) scope.launch { runMemoryExport(context, savedText, failedText, memoryBusy, viewModel, uri) }
    }
    // While an operation is busy, the dialog cannot be dismissed and every button is disabled.
    AlertDialog(
        onDismissRequest = { if (!memoryBusy.value) showMemory.value = false },
        title = ComposableSingletonsTransformationScreenKt.personalMemoryTitle,
        text = {
            Column {
                TextButton(onClick = { scope.launch { syncMemoryOne(context, viewModel, memoryBusy, memoryRevision) } }, enabled = !memoryBusy.value, content = ComposableSingletonsTransformationScreenKt.syncLabel)
                // The suggested file name carries today's ISO date.
                TextButton(onClick = { export.launch("alvovel-memory-${LocalDate.now()}.json") }, enabled = !memoryBusy.value, content = ComposableSingletonsTransformationScreenKt.exportLabel)
                // Deletion takes two taps: the first one only swaps in the confirm button.
                if (confirmMemoryDelete) {
                    TextButton(onClick = {
                        confirmMemoryDelete = false
                        scope.launch { deleteMemoryAndNotify(context, viewModel, memoryBusy, memoryRevision) }
                    }, enabled = !memoryBusy.value, content = ComposableSingletonsTransformationScreenKt.confirmDeletionLabel)
                } else {
                    TextButton(onClick = { confirmMemoryDelete = true }, enabled = !memoryBusy.value, content = ComposableSingletonsTransformationScreenKt.deleteMemoryLabel)
                }
            }
        },
        confirmButton = { TextButton(onClick = { showMemory.value = false }, enabled = !memoryBusy.value, content = { MemoryDialogStatusText(memoryBusy.value)(this) }) },
    )
}

/** Today's weight and waist; the latest stored measurements are listed under the form, each removable. */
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
    // The same-conditions answer starts checked.
    var comparable by remember { mutableStateOf(true) }
    TransformationCard {
        Text(alvovelText("Measurement", "Mesure"), color = Palette.textPrimary, style = AlvovelType.headline)
        OutlinedTextField(value = weight.value, onValueChange = { weight.value = it }, label = { Text(alvovelText("Weight (kg)", "Poids (kg)")) }, singleLine = true)
        OutlinedTextField(value = waist.value, onValueChange = { waist.value = it }, label = { Text(alvovelText("Waist (cm)", "Tour de taille (cm)")) }, singleLine = true)
        CheckRow(alvovelText("Same conditions as before", "Mêmes conditions qu'avant"), comparable) { comparable = it }
        // Rebuilt on each recomposition from the text fields, with commas accepted and blank or
        // unreadable fields as null; the add button appears only while the engine accepts the
        // measurement for today.
        val measurement = TransformationDomain.BodyMeasurement(
            LocalDate.now(), weight.value.replace(',', '.').toDoubleOrNull(), waist.value.replace(',', '.').toDoubleOrNull(), comparable,
        )
        if (TransformationDomain.BodyMeasurementEngine.isValid(measurement, LocalDate.now())) {
            TextButton(onClick = {
                scope.launch {
                    // The fields clear only after the save finishes, and the revision bump reloads
                    // the timeline that the list below reads.
                    saveMeasurementAndSync(viewModel, measurement, active, context)
                    weight.value = ""
                    waist.value = ""
                    revision.intValue += 1
                }
            }) { AddBodyMeasurementLabel() }
        }
        // The five newest measurement events, rebuilt from the weightKg, waistCm and
        // comparableConditions attributes that toLifestyleEvent writes; a missing attribute gives
        // null.
        timeline.value.filter { it.type == LifestyleEventType.BODY_MEASUREMENT }.sortedByDescending { it.occurredAtEpochSec }.take(5).forEach { e ->
            val record = TransformationBodyMeasurementRecord(
                e,
                TransformationDomain.BodyMeasurement(
                    Instant.ofEpochSecond(e.occurredAtEpochSec).atZone(ZoneId.systemDefault()).toLocalDate(),
                    e.attributes["weightKg"]?.toDoubleOrNull(), e.attributes["waistCm"]?.toDoubleOrNull(),
                    e.attributes["comparableConditions"] == "true",
                ),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A record with both values reads 82.5 kg · 90.0 cm, and a missing value is left
                // out.
                Text(
                    listOfNotNull(record.measurement.weightKg?.let { "$it kg" }, record.measurement.waistCm?.let { "$it cm" }).joinToString(" · "),
                    color = Palette.textSecondary,
                    style = AlvovelType.caption,
                )
                // Removal deletes the record's event and then reloads.
                TextButton(
                    onClick = RemoveMeasurementAction(
                        { scope.launch { deleteMeasurementRecord(viewModel, it); revision.intValue += 1 } },
                        record,
                    ),
                ) { Text(alvovelText("Remove", "Retirer"), color = Palette.statusCritical) }
            }
        }
    }
}

/**
 * Progress photos, kept only under the app's files and only with consent: the angle and the day
 * they count for, a camera capture or a gallery pick, and the first and latest photo of the angle
 * side by side, faces masked and previews blurred unless those are turned off.
 */
@Composable
private fun TransformationPhotos(active: TransformationStore.Config) {
    val context = LocalContext.current
    val store = remember { TransformationPhotoStore(context) }
    val photoRevision = remember { mutableIntStateOf(0) }
    // The consent and display switches start from the photo store, and their change handlers
    // receive the store along with the state.
    val photoConsent = remember { mutableStateOf(store.consentAccepted()) }
    val maskFaces = remember { mutableStateOf(store.maskFaces()) }
    val blurPreviews = remember { mutableStateOf(store.blurPreviews()) }
    // The angle chooses both where new photos are filed and which ones are previewed; the capture
    // day starts as today.
    val angle = remember { mutableStateOf(ProgressPhotoAngle.FRONT) }
    val captureDate = remember { mutableStateOf(LocalDate.now()) }
    // Holds the file and uri of a capture in progress, which the camera result reads.
    val pendingCamera = remember { mutableStateOf<Pair<File, Uri>?>(null) }
    // A taken picture is added from the uri for the chosen day and angle. The file is deleted
    // after that whether or not a picture was taken, then the pending capture is cleared and the
    // list reloaded.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        pendingCamera.value?.let { (file, uri) ->
            if (taken) store.add(uri, captureDate.value, angle.value)
            file.delete()
        }
        pendingCamera.value = null
        photoRevision.intValue += 1
    }
    // A cancelled pick gives null and adds nothing, and the list reloads in both cases.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) store.add(uri, captureDate.value, angle.value)
        photoRevision.intValue += 1
    }
    // store.all() runs again only when photoRevision changes, while the angle filter applies on
    // every recomposition.
    val photos = remember(photoRevision.intValue) { store.all() }.filter { it.angle == angle.value }
    TransformationCard {
        Text(alvovelText("Progress photos", "Photos de progression"), color = Palette.textPrimary, style = AlvovelType.headline)
        CheckRow(alvovelText("I agree to keep progress photos on this phone", "J'accepte de garder des photos de progression sur ce téléphone"), photoConsent.value, PhotoConsentChange(store, photoConsent))
        CheckRow(alvovelText("Mask faces", "Masquer les visages"), maskFaces.value, MaskFacesChange(store, maskFaces))
        CheckRow(alvovelText("Blur previews", "Flouter les aperçus"), blurPreviews.value, BlurPreviewsChange(store, blurPreviews))
        Row {
            ProgressPhotoAngle.entries.forEach { option ->
                TextButton(onClick = SelectProgressAngleAction(option, angle)) {
                    Text(enumText(option.name), color = if (option == angle.value) Palette.accent else Palette.textSecondary)
                }
            }
        }
        Row {
            TextButton(onClick = ResetCaptureDateAction(active, captureDate)) {
                // Start day is highlighted when the capture date equals the program's start date.
                Text(alvovelText("Start day", "Jour de départ"), color = if (captureDate.value == active.startDate) Palette.accent else Palette.textSecondary)
            }
            TextButton(onClick = CaptureDateTodayAction(captureDate)) {
                Text(alvovelText("Today", "Aujourd'hui"), color = if (captureDate.value == LocalDate.now()) Palette.accent else Palette.textSecondary)
            }
        }
        // Taking or picking a photo needs consent, but photos already stored are still previewed
        // without it.
        if (photoConsent.value) {
            Row {
                TextButton(onClick = CameraCaptureAction(store, camera, pendingCamera)) { Text(alvovelText("Take photo", "Prendre une photo")) }
                TextButton(onClick = GalleryPickAction(gallery)) { Text(alvovelText("Pick from gallery", "Choisir dans la galerie")) }
            }
        }
        // The first and last photos of the angle, in the store's order; a single photo is shown
        // only once, as the baseline.
        val baseline = photos.firstOrNull()
        val latest = photos.lastOrNull()?.takeIf { it != baseline }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each delete action receives its photo, the store and photoRevision.
            baseline?.let { ProgressPhotoPreview(it, maskFaces.value, blurPreviews.value, DeletePhotoAction(store, it, photoRevision)) }
            latest?.let { ProgressPhotoPreview(it, maskFaces.value, blurPreviews.value, DeleteLatestPhotoAction(store, it, photoRevision)) }
        }
    }
}

/** One photo: blurred when previews are blurred, its upper part covered when faces are masked. */
@Composable
private fun ProgressPhotoPreview(photo: TransformationPhoto, maskFaces: Boolean, blur: Boolean, onDelete: () -> Unit) {
    // Each path is decoded once, and a file that does not decode leaves the box empty.
    val bitmap = remember(photo.path) { BitmapFactory.decodeFile(photo.path)?.asImageBitmap() }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(120.dp).clip(RoundedCornerShape(6.dp)).background(Palette.surfaceRaised)) {
            bitmap?.let { Image(it, null, Modifier.fillMaxSize().then(if (blur) Modifier.blur(16.dp) else Modifier)) }
            // The mask is a black band over the top 30% of the box.
            if (maskFaces) Box(Modifier.fillMaxWidth().fillMaxHeight(0.3f).background(Color.Black))
        }
        Text(photo.date.toString(), color = Palette.textSecondary, style = AlvovelType.caption)
        TextButton(onClick = onDelete) { Text(alvovelText("Delete photo", "Supprimer la photo"), color = Palette.statusCritical) }
    }
}
