package app.alvovel.ui

import androidx.compose.foundation.background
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
import androidx.compose.runtime.getValue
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
import kotlinx.coroutines.launch

/**
 * Strength studio: a session starts from a template (or from a Transformation plan day that left
 * its draft in the store); every edit of a set is kept in the draft store, so the session survives
 * leaving the screen. Finishing builds the workout from the completed sets and saves it; a session
 * of a plan day also records its Transformation receipt.
 */
@Composable
internal fun StrengthScreen(viewModel: AppViewModel) {
    val context = LocalContext.current
    val drafts = remember { StrengthDraftStore(context) }
    val programs = remember { StrengthProgramStore(context) }
    var draft by remember { mutableStateOf(drafts.load()) }
    var message by remember { mutableStateOf<String?>(null) }
    var newExercise by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val language = LocalAlvovelLanguage.current
    fun update(next: StrengthDraft) {
        drafts.save(next)
        draft = next
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        message?.let { Text(it, color = Palette.textSecondary, style = AlvovelType.subhead) }
        val current = draft
        if (current == null) {
            Text(alvovelText("Start a session", "Commencer une séance"), color = Palette.textPrimary, style = AlvovelType.headline)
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
        } else {
            current.planLink?.let { Text(it.workoutDayTitle, color = Palette.textPrimary, style = AlvovelType.headline) }
            current.exercises.forEachIndexed { ei, exercise ->
                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Palette.surfaceRaised).padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text("${exercise.name} · ${exercise.muscle}", color = Palette.textPrimary, style = AlvovelType.headline)
                    exercise.instructions?.let { Text(it, color = Palette.textSecondary, style = AlvovelType.caption) }
                    exercise.sets.forEachIndexed { si, set ->
                        fun edit(changed: StrengthDraftSet) = update(
                            current.copy(exercises = current.exercises.mapIndexed { i, e ->
                                if (i != ei) e else e.copy(sets = e.sets.mapIndexed { j, s -> if (j == si) changed else s })
                            }),
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(
                                value = if (set.weightLb == 0.0) "" else set.weightLb.toString().removeSuffix(".0"),
                                onValueChange = { edit(set.copy(weightLb = it.replace(',', '.').toDoubleOrNull()?.coerceAtLeast(0.0) ?: 0.0)) },
                                label = { Text("lb") }, singleLine = true, modifier = Modifier.width(96.dp),
                            )
                            OutlinedTextField(
                                value = set.reps.toString(),
                                onValueChange = { edit(set.copy(reps = it.filter(Char::isDigit).take(3).toIntOrNull() ?: 0)) },
                                label = { Text(alvovelText("Reps", "Répétitions")) }, singleLine = true, modifier = Modifier.width(96.dp),
                            )
                            Checkbox(
                                checked = set.done,
                                onCheckedChange = { done -> edit(set.copy(done = done, completedAtEpochSec = if (done) System.currentTimeMillis() / 1000 else null)) },
                            )
                        }
                    }
                    TextButton(onClick = {
                        val last = exercise.sets.lastOrNull()
                        update(current.copy(exercises = current.exercises.mapIndexed { i, e ->
                            if (i != ei) e else e.copy(sets = e.sets + StrengthDraftSet(last?.weightLb ?: 0.0, last?.reps ?: 8, false, last?.rir, false, null))
                        }))
                    }) { Text(alvovelText("Add set", "Ajouter une série")) }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(value = newExercise, onValueChange = { newExercise = it.take(80) }, label = { Text(alvovelText("Exercise", "Exercice")) }, singleLine = true, modifier = Modifier.weight(1f))
                TextButton(onClick = {
                    if (newExercise.isNotBlank()) {
                        update(current.copy(exercises = current.exercises + StrengthDraftExercise(newExercise.trim(), "Other", listOf(StrengthDraftSet(0.0, 8, false, null, false, null)))))
                        newExercise = ""
                    }
                }) { Text(alvovelText("Add", "Ajouter")) }
            }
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
                    message = language.choose("Session saved.", "Séance enregistrée.")
                    current.planLink?.let { link ->
                        val working = current.exercises.map { e -> e.sets.count { it.done && !it.warmup } }
                        val completion = TransformationStrengthCompletion(
                            working.sum(), current.exercises.sumOf { it.prescribedSets ?: 0 },
                            working.count { it > 0 }, current.exercises.count { it.planned },
                        )
                        scope.launch { LifestyleEventStore(viewModel.repo).save(TransformationStrengthReceipt.create(link, row, completion)) }
                    }
                }
            }) { Text(alvovelText("Finish workout", "Terminer la séance")) }
            TextButton(onClick = {
                drafts.clear()
                draft = null
            }) { Text(alvovelText("Discard session", "Abandonner la séance")) }
        }
    }
}
