/*
 * Builds the coach tab from two view models: the app model's daily publication and a
 * CoachViewModel holding chat, sending, error and memory state. A plan counts only once the
 * publication's phase is SETTLED. When that plan changes, it is first saved for grounding and then
 * the conversation for its day is loaded. A second effect rebuilds the event goal from the stored
 * goal, the plan and six weeks of workouts. Below the scrolling plan, goal and chat sits the
 * question field. A dialog manages learned memory, and a shared busy flag disables export, sync
 * and delete while one of them runs.
 */
package app.alvovel.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.alvovel.ai.ChatMsg
import app.alvovel.analytics.AthleteGoalStore
import app.alvovel.analytics.CoachGroundingStore
import app.alvovel.analytics.GoalTrainingPlanEngine
import app.alvovel.analytics.GoalTrainingPlanState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Coach: today's settled plan (the grounded directive of the published body model), the chat
 * grounded on it and the learned-memory manager. Until today's model settles the plan waits.
 */
@Composable
internal fun CoachScreen(viewModel: AppViewModel) {
    val context = LocalContext.current
    // viewModel() without a key returns the CoachViewModel from the nearest ViewModelStoreOwner,
    // so chat state outlives recomposition.
    val coach: CoachViewModel = viewModel()
    val daily by viewModel.dailyModelPublication.collectAsState()
    val messages by coach.messages.collectAsState()
    val sending by coach.sending.collectAsState()
    val error by coach.error.collectAsState()
    val memory by coach.memory.collectAsState()
    val memoryAction by coach.memoryAction.collectAsState()
    // Read once and remembered with no key, so a language change made elsewhere is not picked up
    // by the language.choose calls until this screen leaves composition.
    val language = remember { AlvovelLanguageStore.get(context) }
    // live is null whenever the phase is not SETTLED, even if daily.live already holds a model. A
    // model still being built therefore never reaches grounding, the goal or the plan card, and
    // the waiting text shows instead.
    val live = daily.live?.takeIf { daily.phase == DailyModelPublication.Phase.SETTLED }
    val planDay = live?.plan?.day
    // Both flags are kept as state objects rather than delegated values because they are handed
    // whole to the CoachMemoryPanelShowManager and CoachMemoryManagerResetOpen click builders.
    val showManager = remember { mutableStateOf(false) }
    val confirmReset = remember { mutableStateOf(false) }
    var input by remember { mutableStateOf("") }
    // goalRevision only acts as an effect key: the goal panel's onChanged bumps it so the goal is
    // rebuilt.
    var goalRevision by remember { mutableIntStateOf(0) }
    // Stays EMPTY until a plan first settles.
    var goal by remember { mutableStateOf(GoalTrainingPlanState.EMPTY) }
    // Passed to the export, sync and delete helpers, and read by their buttons to disable them.
    val memoryBusy = remember { mutableStateOf(false) }
    val memoryRevision = remember { mutableIntStateOf(0) }
    // Coroutines started from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // The callback receives null when the user cancels the save picker, so the export only runs
    // once a target document was chosen.
    val exportMemory = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let {
            // The export's toast is shown where it resumes, so it runs on the main thread.
            scope.launch(Dispatchers.Main) {
                // The success and failure messages are picked in the current language here and
                // passed along with the target uri.
                runMemoryExport(context, language.choose("Memory exported", "Mémoire exportée"), language.choose("Memory export failed", "Échec de l'export de la mémoire"), memoryBusy, viewModel, it)
            }
        }
    }
    // The settled plan is what the chat answers from, so it is stored for grounding first.
    LaunchedEffect(live) {
        // memory is the value held when the effect runs. Because the effect is keyed only on live,
        // a later memory change is not re-saved until the plan changes.
        live?.let { CoachGroundingStore.save(context, it.plan, it.generatedAtEpochSec, memory, it.groundedCoach) }
        // This runs on every change of live, including a change to null, in which case planDay is
        // null as well.
        coach.loadConversationForPlanDay(planDay)
    }
    // The event goal is planned against today's settled plan and the last six weeks of workouts.
    LaunchedEffect(live, goalRevision) {
        // Time is in epoch seconds. 42 × 86,400 = 3,628,800 s, so the workout window is the six
        // weeks ending now.
        val now = System.currentTimeMillis() / 1000
        // When live turns null nothing runs, so goal keeps the last plan that was built.
        live?.let { goal = GoalTrainingPlanEngine.build(AthleteGoalStore.load(context), it.plan, viewModel.repo.bodyWorkouts(now - 42 * 86_400L, now)) }
    }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Today's plan and the event goal head the chat, so on a small screen they scroll away and
        // leave the question field and the buttons room.
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                if (live == null) {
                    Text(
                        alvovelText("Coach is waiting for today's scores and vitals to finish.", "Le Coach attend que les scores et les signes vitaux d'aujourd'hui soient finalisés."),
                        style = AlvovelType.subhead,
                        color = Palette.textSecondary,
                    )
                } else {
                    // The card shows title, action, dose, reason and what to avoid, in that order.
                    val directive = live.groundedCoach.directive
                    Column(
                        Modifier.fillMaxWidth().background(Palette.surfaceRaised, RoundedCornerShape(18.dp)).padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(alvovelDisplayText(directive.title), style = AlvovelType.headline, color = Palette.textPrimary)
                        Text(alvovelDisplayText(directive.doNow), style = AlvovelType.body, color = Palette.textPrimary)
                        // Unlike the other lines, the dose is formatted through coachDoseLabel
                        // with the remembered language.
                        Text(coachDoseLabel(directive.dose, language), style = AlvovelType.subhead, color = Palette.accent)
                        Text(alvovelDisplayText(directive.primaryReason), style = AlvovelType.footnote, color = Palette.textSecondary)
                        Text(alvovelDisplayText(directive.avoid), style = AlvovelType.footnote, color = Palette.textTertiary)
                    }
                }
            }
            // onChanged only bumps goalRevision, which re-runs the goal effect above.
            if (live != null) item { CoachGoalPanel(state = goal, onChanged = { goalRevision++ }) }
            // One item per message. The content type and the item body come from factories given
            // the current messages list.
            items(
                count = messages.size,
                contentType = CoachCinematicChatContentTypeLambda(CoachCinematicChatNullKey, messages),
            ) { i -> CoachCinematicChatItemContent(messages)(this, i) }
            // Appended after the last message only while a send is in flight.
            if (sending) item(content = ComposableSingletonsCoachScreenKt.thinkingItem)
        }
        error?.let { Text(it, style = AlvovelType.footnote, color = Palette.statusCritical) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = ComposableSingletonsCoachScreenKt.askPlaceholder,
            )
            // The input is handed to send exactly as typed and then cleared right away, before any
            // answer arrives.
            TextButton(onClick = {
                coach.send(context, input, planDay)
                input = ""
            }) { Text(alvovelText("Ask", "Demander"), color = Palette.accent) }
        }
        Row {
            TextButton(onClick = { coach.clearConversation() }, content = ComposableSingletonsCoachScreenKt.forgetConversationLabel)
            TextButton(onClick = CoachMemoryPanelShowManager(showManager), content = ComposableSingletonsCoachScreenKt.manageMemoryLabel)
        }
    }
    // Dismissing only hides the dialog and leaves confirmReset as it was, whereas Done clears
    // both. After a dismiss, reopening still shows the confirm step.
    if (showManager.value) {
        AlertDialog(
            onDismissRequest = { showManager.value = false },
            title = ComposableSingletonsCoachScreenKt.coachMemoryTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Falls back to the localized "nothing learned" text when the summary is
                    // blank.
                    Text(
                        memory.promptSummary().ifBlank { alvovelText("Nothing learned yet.", "Rien d'appris pour l'instant.") },
                        style = AlvovelType.footnote,
                        color = Palette.textSecondary,
                    )
                    memoryAction?.let { Text(alvovelDisplayText(it), style = AlvovelType.footnote, color = Palette.accent) }
                    // Restore is not tied to memoryBusy and stays enabled during export, sync or
                    // delete.
                    TextButton(onClick = { coach.restoreCloudMemory() }, content = ComposableSingletonsCoachScreenKt.restoreCoachMemoryLabel)
                    // Opens the save picker with this suggested name; the export itself runs in
                    // the launcher callback above.
                    TextButton(onClick = { exportMemory.launch("alvovel-memory.json") }, enabled = !memoryBusy.value) {
                        Text(alvovelText("Export memory", "Exporter la mémoire"), color = Palette.accent)
                    }
                    TextButton(onClick = { scope.launch { syncMemoryOne(context, viewModel, memoryBusy, memoryRevision) } }, enabled = !memoryBusy.value) {
                        Text(alvovelText("Sync memory now", "Synchroniser la mémoire"), color = Palette.accent)
                    }
                    TextButton(onClick = { scope.launch { deleteMemoryAndNotify(context, viewModel, memoryBusy, memoryRevision) } }, enabled = !memoryBusy.value) {
                        Text(alvovelText("Delete lifestyle memory", "Supprimer la mémoire de vie"), color = Palette.statusCritical)
                    }
                    // Reset takes two taps: the first flips confirmReset, and only the confirm
                    // button then calls resetLearnedMemory.
                    if (confirmReset.value) {
                        TextButton(onClick = CoachMemoryManagerResetConfirm(coach::resetLearnedMemory), content = ComposableSingletonsCoachScreenKt.confirmCoachMemoryResetLabel)
                    } else {
                        TextButton(onClick = CoachMemoryManagerResetOpen(confirmReset), content = ComposableSingletonsCoachScreenKt.resetCoachMemoryLabel)
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    showManager.value = false
                    confirmReset.value = false
                }, content = ComposableSingletonsCoachScreenKt.coachMemoryDoneLabel)
            },
        )
    }
}

/** One chat turn: the user's questions sit right, the coach's answers left. */
@Composable
internal fun CoachCinematicMessage(msg: ChatMsg) {
    // Only the exact role "user" goes right; any other role is drawn as a coach answer on the
    // left.
    val user = msg.role == "user"
    Box(Modifier.fillMaxWidth(), contentAlignment = if (user) Alignment.CenterEnd else Alignment.CenterStart) {
        Text(
            msg.text.replace("**", ""),
            style = AlvovelType.body,
            color = Palette.textPrimary,
            modifier = Modifier
                .background(if (user) Palette.accentMuted else Palette.surfaceRaised, RoundedCornerShape(14.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
        )
    }
}

/** Shown as the last chat item while an answer is being prepared. */
@Composable
internal fun ThinkingBubble() {
    Text("…", style = AlvovelType.headline, color = Palette.textTertiary, modifier = Modifier.padding(horizontal = 12.dp))
}
