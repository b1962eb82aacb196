/*
 * All session state lives in one StrengthDraft, and every change passes through update, which
 * writes it both to StrengthDraftStore and to Compose state; a separate snapshot holds the one
 * step that Undo can restore. A LaunchedEffect keyed on the draft's rest deadline ticks the
 * countdown and fires the rest cue. Finishing turns the draft's sets into StrengthSessionBuilder
 * input and hands the built workout to AppViewModel; once it is saved, PostWorkoutCheckIn opens,
 * and its answer becomes the completion report shown at the top. Imports go through
 * LiftingImporter: a picked document yields a preview, and confirming that preview commits it to
 * the repository.
 */
package app.alvovel.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.WorkoutResponseScorer
import app.alvovel.ingest.LiftingImporter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Strength studio: a session starts from a template (or from a Transformation plan day that left
 * its draft in the store); every edit of a set is kept in the draft store, so the session survives
 * leaving the screen. A completed set starts the rest timer, whose end plays the haptic and audio
 * cues the user keeps on; the last change to the session can be undone. Finishing builds the
 * workout from the completed sets and saves it; a session of a plan day also records its
 * Transformation receipt. A Hevy or Liftosaur export can be imported after a preview.
 */
@Composable
internal fun StrengthScreen(viewModel: AppViewModel) {
    val context = LocalContext.current
    // The stores are created once for the screen, and the draft is read from its store only at the
    // first composition; a null draft means no session is open.
    val drafts = remember { StrengthDraftStore(context) }
    val programs = remember { StrengthProgramStore(context) }
    var draft by remember { mutableStateOf(drafts.load()) }
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val language = LocalAlvovelLanguage.current
    val cuePrefs = remember { WorkoutCuePreferences(context) }
    val cues = remember { systemWorkoutCueController(context) }
    var hapticCues by remember { mutableStateOf(cuePrefs.hapticsEnabled()) }
    var audioCues by remember { mutableStateOf(cuePrefs.audioEnabled()) }
    // Holds a single step: each keepForUndo replaces it, and undoing, finishing or discarding
    // clears it.
    var undo by remember { mutableStateOf<StrengthUndoSnapshot?>(null) }
    // Kept as MutableState holders rather than delegates, because the import ones are handed to
    // importLiftingExport, which writes them.
    val picking = remember { mutableStateOf(false) }
    val savedMessage = remember { mutableStateOf<String?>(null) }
    val importPreview = remember { mutableStateOf<LiftingImporter.Preview?>(null) }
    val importBusy = remember { mutableStateOf(false) }
    // A cancelled pick returns null and changes nothing; otherwise importBusy turns true before
    // the launch, which disables the import button while the file is read.
    val importDocument = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) {
            importBusy.value = true
            scope.launch { importLiftingExport(context, uri, viewModel, savedMessage, importPreview, importBusy) }
        }
    }
    // A seconds clock that the rest loop advances every 250 ms so that the countdown recomposes.
    val nowSec = remember { mutableLongStateOf(System.currentTimeMillis() / 1000) }
    // Set after a save: the built session and its stored row wait here for the post-workout
    // check-in.
    var checkIn by remember { mutableStateOf<Pair<StrengthSessionBuilder.BuiltSession, app.alvovel.data.WorkoutRow>?>(null) }
    var report by remember { mutableStateOf<CompletedStrengthReport?>(null) }
    // Every change goes through here, and the store is written before the state, so a session that
    // was left mid-edit reopens as it was last shown.
    fun update(next: StrengthDraft) {
        drafts.save(next)
        draft = next
    }
    /** Keeps the session as it was before [label], for one undo. */
    fun keepForUndo(current: StrengthDraft, label: String) {
        // Only the exercises and the skipped-plan counts are kept, so an undo leaves the rest
        // timer and the start time as they are.
        undo = StrengthUndoSnapshot(label, current.exercises, current.skippedPrescribedSets, current.skippedPrescribedExercises)
    }
    // Zero means no rest is running.
    val restUntil = draft?.restUntilEpochSec ?: 0L
    // Keyed on the deadline: completing another set or skipping the rest changes it and cancels
    // the running loop, so only the latest deadline can reach the cue. A skip sets the deadline to
    // 0, and the restarted effect then returns at once without a cue.
    LaunchedEffect(restUntil) {
        if (restUntil <= 0L) return@LaunchedEffect
        while (System.currentTimeMillis() / 1000 < restUntil) {
            nowSec.longValue = System.currentTimeMillis() / 1000
            delay(250)
        }
        // The cue switches are read as they stand when the rest ends, so turning a cue off during
        // a rest takes effect.
        cues.play(WorkoutCue.REST_COMPLETE, hapticCues, audioCues)
        // Clearing the deadline stops a reopened screen from counting down a rest that has already
        // finished.
        draft?.let { update(it.copy(restUntilEpochSec = 0L)) }
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        message?.let { Text(it, color = Palette.textSecondary, style = AlvovelType.subhead) }
        savedMessage.value?.let { Text(it, color = Palette.textSecondary, style = AlvovelType.subhead) }
        // The duration in minutes comes from durationS, or else from endTs minus startTs, both
        // read as seconds: a 3600-second span gives 60.0.
        report?.let { done ->
            val minutes = ((done.row.durationS ?: (done.row.endTs - done.row.startTs).toDouble()) / 60.0)
            StrengthCompletionContent(language, WorkoutResponseScorer.evaluate(done.assessment, minutes), done)
        }
        val current = draft
        // With no draft, the screen offers every program template and the import; otherwise it
        // shows the open session.
        if (current == null) {
            Text(alvovelText("Start a session", "Commencer une séance"), color = Palette.textPrimary, style = AlvovelType.headline)
            // A template opens a draft started now, with a rest preset taken from its first
            // exercise and clamped to 30..600 seconds (20 becomes 30, and no value gives 120).
            // Each exercise gets workingSets sets at repsMin and targetRir, with a weight of 0 and
            // none done.
            programs.templates().forEach { template ->
                TextButton(onClick = {
                    programs.select(template.id)
                    message = null
                    update(
                        StrengthDraft(
                            System.currentTimeMillis() / 1000, template.exercises.firstOrNull()?.restSeconds?.coerceIn(30, 600) ?: 120, 0L,
                            template.exercises.map { t ->
                                StrengthDraftExercise(
                                    t.name, t.muscle, List(t.workingSets) { StrengthDraftSet(0.0, t.repsMin, false, t.targetRir, false, null) },
                                    targetRepsMin = t.repsMin, targetRepsMax = t.repsMax, targetRir = t.targetRir, restSeconds = t.restSeconds,
                                )
                            },
                        ),
                    )
                }) { Text(template.name) }
            }
            // The picker offers text, zip and generic binary files for the export.
            TextButton(onClick = { importDocument.launch(arrayOf("text/*", "application/zip", "application/octet-stream")) }, enabled = !importBusy.value) {
                Text(alvovelText("Import Hevy or Liftosaur export", "Importer un export Hevy ou Liftosaur"))
            }
        } else {
            // Only a draft opened from a plan day carries planLink, and with it the day's title.
            current.planLink?.let { Text(it.workoutDayTitle, color = Palette.textPrimary, style = AlvovelType.headline) }
            if (restUntil > 0L) {
                // The remaining seconds use the later of the ticking clock and the wall clock and
                // never drop below zero: a deadline of 1090 at time 1000 leaves 90, shown as 1:30.
                val left = (restUntil - maxOf(nowSec.longValue, System.currentTimeMillis() / 1000)).coerceAtLeast(0L)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        alvovelText("Rest", "Repos") + " %d:%02d".format(left / 60, left % 60),
                        color = Palette.accent, style = AlvovelType.title2, modifier = Modifier.weight(1f),
                    )
                    // Skipping sets the deadline to zero, which stops the rest loop before it
                    // plays a cue.
                    TextButton(onClick = { update(current.copy(restUntilEpochSec = 0L)) }) { Text(alvovelText("Skip rest", "Passer le repos")) }
                }
            }
            // Undo copies the snapshot onto the current draft and then clears it, so only one step
            // can be taken back.
            undo?.let { snapshot ->
                TextButton(onClick = {
                    update(current.copy(
                        exercises = snapshot.exercises,
                        skippedPrescribedSets = snapshot.skippedPrescribedSets,
                        skippedPrescribedExercises = snapshot.skippedPrescribedExercises,
                    ))
                    undo = null
                }) { Text(alvovelText("Undo", "Annuler") + " · " + snapshot.label) }
            }
            current.exercises.forEachIndexed { ei, exercise ->
                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Palette.surfaceRaised).padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${exercise.name} · ${exercise.muscle}", color = Palette.textPrimary, style = AlvovelType.headline, modifier = Modifier.weight(1f))
                        // Removing a planned exercise adds its prescribed sets (0 when unknown)
                        // and one exercise to the skipped counts, so the plan receipt still counts
                        // them as prescribed: dropping a planned 3-set exercise adds 3 sets and 1
                        // exercise.
                        IconButton(onClick = ExerciseCardDelete({ index ->
                            keepForUndo(current, language.choose("exercise removed", "exercice retiré"))
                            val removed = current.exercises[index]
                            update(current.copy(
                                exercises = current.exercises.filterIndexed { i, _ -> i != index },
                                skippedPrescribedSets = current.skippedPrescribedSets + if (removed.planned) removed.prescribedSets ?: 0 else 0,
                                skippedPrescribedExercises = current.skippedPrescribedExercises + if (removed.planned) 1 else 0,
                            ))
                        }, ei), content = { ComposableSingletonsStrengthScreenKt.removeExerciseIcon() })
                    }
                    exercise.instructions?.let { Text(it, color = Palette.textSecondary, style = AlvovelType.caption) }
                    // Each set row rebuilds the whole draft with only set si of exercise ei
                    // replaced.
                    exercise.sets.forEachIndexed { si, set ->
                        fun edit(changed: StrengthDraftSet) = update(
                            current.copy(exercises = current.exercises.mapIndexed { i, e ->
                                if (i != ei) e else e.copy(sets = e.sets.mapIndexed { j, s -> if (j == si) changed else s })
                            }),
                        )
                        // What was typed stays shown while it reads as the stored weight, so "92." keeps its point.
                        var weightText by remember { mutableStateOf("") }
                        // A comma or a point both serve as the decimal mark, while negative or
                        // unreadable text becomes 0: 92,5 gives 92.5, and -3 gives 0.0.
                        fun weightOf(text: String) = text.replace(',', '.').toDoubleOrNull()?.coerceAtLeast(0.0) ?: 0.0
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Once the typed text no longer reads as the stored weight, the stored
                            // weight is shown instead: blank for 0, and 100.0 as 100.
                            OutlinedTextField(
                                value = weightText.takeIf { weightOf(it) == set.weightLb }
                                    ?: if (set.weightLb == 0.0) "" else set.weightLb.toString().removeSuffix(".0"),
                                onValueChange = { weightText = it; edit(set.copy(weightLb = weightOf(it))) },
                                label = { Text("lb") }, singleLine = true, modifier = Modifier.width(96.dp),
                            )
                            // Reps keep only digits, at most three of them, and blank input stores
                            // 0, which shows as blank: 12a gives 12, and 1234 gives 123.
                            OutlinedTextField(
                                value = if (set.reps == 0) "" else set.reps.toString(),
                                onValueChange = { edit(set.copy(reps = it.filter(Char::isDigit).take(3).toIntOrNull() ?: 0)) },
                                label = { Text(alvovelText("Reps", "Répétitions")) }, singleLine = true, modifier = Modifier.width(96.dp),
                            )
                            // Completing a set stamps it with the current second and starts a rest
                            // of the exercise's restSeconds, or else the draft's preset: done at
                            // 1000 with a 120-second preset, the rest lasts until 1120. Reopening
                            // a set clears its stamp and leaves any running rest alone.
                            Checkbox(
                                checked = set.done,
                                onCheckedChange = { done ->
                                    val nowS = System.currentTimeMillis() / 1000
                                    keepForUndo(current, language.choose(if (done) "set completed" else "set reopened", if (done) "série terminée" else "série rouverte"))
                                    val changed = set.copy(done = done, completedAtEpochSec = if (done) nowS else null)
                                    update(current.copy(
                                        restUntilEpochSec = if (done) nowS + (exercise.restSeconds ?: current.restPresetSec) else current.restUntilEpochSec,
                                        exercises = current.exercises.mapIndexed { i, e ->
                                            if (i != ei) e else e.copy(sets = e.sets.mapIndexed { j, s -> if (j == si) changed else s })
                                        },
                                    ))
                                },
                            )
                            // Deleting a set keeps the previous draft for undo, and it leaves the
                            // skipped-plan counts unchanged.
                            IconButton(onClick = {
                                keepForUndo(current, language.choose("set deleted", "série supprimée"))
                                update(current.copy(exercises = current.exercises.mapIndexed { i, e ->
                                    if (i != ei) e else e.copy(sets = e.sets.filterIndexed { j, _ -> j != si })
                                }))
                            }, content = { ComposableSingletonsStrengthScreenKt.deleteSetIcon() })
                        }
                    }
                    // A new set copies the last set's weight, reps and RIR; in an exercise with no
                    // sets it starts at 0 lb and 8 reps.
                    TextButton(onClick = {
                        val last = exercise.sets.lastOrNull()
                        update(current.copy(exercises = current.exercises.mapIndexed { i, e ->
                            if (i != ei) e else e.copy(sets = e.sets + StrengthDraftSet(last?.weightLb ?: 0.0, last?.reps ?: 8, false, last?.rir, false, null))
                        }))
                    }) { Text(alvovelText("Add set", "Ajouter une série")) }
                }
            }
            TextButton(onClick = { picking.value = true }) { Text(alvovelText("Add exercise", "Ajouter un exercice")) }
            if (picking.value) {
                val query = remember { mutableStateOf("") }
                // The picker's catalogue holds every template exercise as a name and a muscle,
                // with equal entries merged by distinct.
                val catalogue = programs.templates().flatMap { it.exercises }.map { Exercise(it.name, it.muscle) }.distinct()
                // Matching is a trimmed, case-insensitive substring test, so an empty query
                // matches every exercise.
                val filtered = catalogue.filter { it.name.contains(query.value.trim(), ignoreCase = true) }
                AlertDialog(
                    onDismissRequest = { picking.value = false },
                    confirmButton = {},
                    dismissButton = { IconButton(onClick = { picking.value = false }, content = { ComposableSingletonsStrengthScreenKt.closeIcon() }) },
                    text = {
                        Column {
                            OutlinedTextField(
                                value = query.value, onValueChange = ExercisePickerQueryInput(query),
                                placeholder = { ComposableSingletonsStrengthScreenKt.exerciseSearchPlaceholder() }, singleLine = true,
                            )
                            LazyColumn(
                                Modifier.heightIn(max = 360.dp),
                                content = StrengthScreenExercisePickerContent(filtered, query, { picked ->
                                    picking.value = false
                                    // A picked exercise goes at the end, with one empty 8-rep set
                                    // and no plan targets.
                                    update(current.copy(exercises = current.exercises + StrengthDraftExercise(picked.name, picked.muscle, listOf(StrengthDraftSet(0.0, 8, false, null, false, null)))))
                                }, language),
                            )
                        }
                    },
                )
            }
            // Each cue switch stores its preference at once, as well as updating the screen.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(alvovelText("Haptic cues", "Signaux haptiques"), color = Palette.textPrimary, style = AlvovelType.body, modifier = Modifier.weight(1f))
                Switch(checked = hapticCues, onCheckedChange = { hapticCues = it; cuePrefs.setHapticsEnabled(it) })
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(alvovelText("Audio cues", "Signaux sonores"), color = Palette.textPrimary, style = AlvovelType.body, modifier = Modifier.weight(1f))
                Switch(checked = audioCues, onCheckedChange = { audioCues = it; cuePrefs.setAudioEnabled(it) })
            }
            // Finishing passes every set, done or not, to StrengthSessionBuilder; when the build
            // returns null, the draft is kept and the message is shown instead of saving.
            TextButton(onClick = {
                val logged = current.exercises.map { e ->
                    StrengthSessionBuilder.LoggedExercise(
                        e.name, e.muscle,
                        e.sets.map { StrengthSessionBuilder.LoggedSet(it.weightLb, it.reps, it.done, it.rir, it.warmup, it.completedAtEpochSec, it.durationSeconds) },
                    )
                }
                val built = StrengthSessionBuilder.build(logged, current.startEpochSec)
                if (built == null) {
                    message = language.choose("Complete at least one working set to save the session.", "Terminez au moins une série de travail pour enregistrer la séance.")
                } else viewModel.saveStrengthWorkout(built.workout, built.dose, built.sets) { row ->
                    drafts.clear()
                    draft = null
                    undo = null
                    message = language.choose("Session saved.", "Séance enregistrée.")
                    checkIn = built to row
                    current.planLink?.let { link ->
                        val working = current.exercises.map { e -> e.sets.count { it.done && !it.warmup } }
                        // Completion compares done working sets with the remaining plus skipped
                        // prescribed sets, and exercises with at least one such set with the
                        // planned plus skipped exercises. With two planned 3-set exercises, one of
                        // them removed, and two sets done, that gives 2 of 6 sets and 1 of 2
                        // exercises.
                        val completion = TransformationStrengthCompletion(
                            working.sum(), current.exercises.sumOf { it.prescribedSets ?: 0 } + current.skippedPrescribedSets,
                            working.count { it > 0 }, current.exercises.count { it.planned } + current.skippedPrescribedExercises,
                        )
                        // The receipt is made from the saved row, so it is stored only after the
                        // workout row exists.
                        scope.launch { LifestyleEventStore(viewModel.repo).save(TransformationStrengthReceipt.create(link, row, completion)) }
                    }
                }
            }) { Text(alvovelText("Finish workout", "Terminer la séance")) }
            // Discarding drops the draft and the undo step without saving anything.
            TextButton(onClick = {
                drafts.clear()
                draft = null
                undo = null
            }) { Text(alvovelText("Discard session", "Abandonner la séance")) }
        }
    }
    // The check-in appears after a save. Saving it shows the completion report above the form and
    // stores the assessment, while dismissing it leaves no report.
    checkIn?.let { (built, row) ->
        PostWorkoutCheckIn(
            row = row,
            onSave = { assessment ->
                checkIn = null
                report = CompletedStrengthReport(built, row, assessment)
                scope.launch { viewModel.savePostWorkoutAssessment(assessment) }
            },
            onDismiss = { checkIn = null },
        )
    }
    // Confirming closes the preview first, then commits in the background, reports how many
    // sessions were stored and reloads the workout list.
    importPreview.value?.let { preview ->
        AlertDialog(
            onDismissRequest = { importPreview.value = null },
            title = { Text(alvovelText("Import ${preview.format}", "Importer ${preview.format}")) },
            text = {
                Text(language.choose(
                    "${preview.sessions.size} sessions · ${preview.setCount} sets" + if (preview.skippedExisting > 0) " · ${preview.skippedExisting} already here" else "",
                    "${preview.sessions.size} séances · ${preview.setCount} séries" + if (preview.skippedExisting > 0) " · ${preview.skippedExisting} déjà présentes" else "",
                ))
            },
            confirmButton = {
                TextButton(onClick = {
                    importPreview.value = null
                    scope.launch {
                        val stored = LiftingImporter.commit(preview, viewModel.repo)
                        savedMessage.value = language.choose("Imported $stored sessions.", "$stored séances importées.")
                        viewModel.loadWorkouts()
                    }
                }) { Text(alvovelText("Import", "Importer")) }
            },
            dismissButton = { TextButton(onClick = { importPreview.value = null }) { Text(alvovelText("Cancel", "Annuler")) } },
        )
    }
}

/** The row that offers a query matching no listed exercise as a new one. */
@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.ExercisePickerNoMatchItem(
    onPick: (Exercise) -> Unit,
    query: MutableState<String>,
    language: AlvovelLanguage,
) = ExercisePickerAddRow(onPick, query, language).invoke(this)
