/*
 * Holds the Coach chat screen's state as StateFlows and answers questions entirely on the device.
 * send looks for an answer first in the plan day's grounding snapshot, then in learned memory, and
 * otherwise posts a fixed reply in French or English. Every exchange is written to the memory
 * store, and memory is then reloaded. The visible conversation belongs to one plan day at a time,
 * tracked by activeConversationDay. The cloud actions report their outcome as status text through
 * memoryAction.
 */
package app.alvovel.ui

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import app.alvovel.AlvovelApplication
import app.alvovel.ai.ChatMsg
import app.alvovel.analytics.CoachGroundingStore
import app.alvovel.analytics.CoachMemoryAnswerEngine
import app.alvovel.analytics.CoachMemoryState
import app.alvovel.analytics.CoachMemoryStore
import app.alvovel.cloud.CoachCloudContinuity

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Coach screen state: grounded answers, learned memory and cloud continuity. */
class CoachViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The Application must be an AlvovelApplication; any other type makes this cast throw when the
     * ViewModel is created.
     */
    private val repository = (app as AlvovelApplication).repository
    private val memoryStore = CoachMemoryStore(repository)
    private val _memory = MutableStateFlow(CoachMemoryState.EMPTY)
    val memory: StateFlow<CoachMemoryState> = _memory.asStateFlow()
    /**
     * Seeded synchronously from the stored setting; setCloudContinuity keeps the two in step.
     */
    private val _cloudContinuity = MutableStateFlow(
        CoachCloudContinuity.enabled(app.applicationContext)
    )
    val cloudContinuity: StateFlow<Boolean> = _cloudContinuity.asStateFlow()
    private val _memoryAction = MutableStateFlow<String?>(null)
    val memoryAction: StateFlow<String?> = _memoryAction.asStateFlow()
    private val _messages = MutableStateFlow<List<ChatMsg>>(emptyList())
    val messages: StateFlow<List<ChatMsg>> = _messages.asStateFlow()

    /**
     * This runs before the properties below are initialized. With loadConversation false, the
     * launched work only writes _memory, which is already set.
     */
    init {
        // Load memory only; the conversation is loaded per plan day.
        refreshMemory(loadConversation = false)
    }

    private val _sending = MutableStateFlow(false)
    val sending: StateFlow<Boolean> = _sending.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    /**
     * Plan day whose conversation _messages currently shows; null means none is selected.
     */
    private var activeConversationDay: String? = null

    /** Answers from the day's grounding snapshot or stored memory; never makes a remote request. */
    fun send(ctx: Context, text: String, expectedPlanDay: String? = null) {
        // Input that is blank after trimming is dropped, as is any input sent while _sending is
        // true.
        val q = text.trim(); if (q.isEmpty() || _sending.value) return
        // Keep only the application context so the ViewModel never retains an Activity.
        val appContext = ctx.applicationContext
        _error.value = null
        // Without a plan day there is nothing verified to ground an answer on.
        if (expectedPlanDay.isNullOrBlank()) {
            _error.value = if (AlvovelLanguageStore.get(appContext) == AlvovelLanguage.FRENCH) {
                "Le Coach attend que les scores et les signes vitaux d'aujourd'hui soient finalisés."
            } else {
                "Coach is waiting for today's scores and vitals to finish."
            }
            return
        }
        // When the day changes, the list is emptied so questions from different days never mix.
        // Say the active day is "A" and a send arrives for "B": the list becomes just the new
        // question. Stored history for B is loaded only by loadConversationForPlanDay.
        if (activeConversationDay != expectedPlanDay) {
            activeConversationDay = expectedPlanDay
            _messages.value = emptyList()
        }
        _messages.value = _messages.value + ChatMsg("user", q)
        // A missing snapshot, or one with no match, yields null here, and control falls through to
        // memory.
        val snapshot = CoachGroundingStore.read(appContext, expectedPlanDay)
        val snapshotAnswer = snapshot?.answerForQuestion(q)
        if (snapshotAnswer != null) {
            // Replies take the form of a bold title, a blank line, then the body, each localized
            // through alvovelDisplayText.
            val reply = ChatMsg(
                "assistant",
                "**${alvovelDisplayText(appContext, snapshotAnswer.title)}**\n\n${alvovelDisplayText(appContext, snapshotAnswer.body)}"
            )
            _messages.value = _messages.value + reply
            rememberConversation(q, reply.text)
            return
        }
        // Reads the cached _memory, which may lag the store until a pending refreshMemory
        // finishes.
        val memoryAnswer = CoachMemoryAnswerEngine.answer(q, _memory.value)
        if (memoryAnswer != null) {
            val reply = ChatMsg(
                "assistant",
                "**${alvovelDisplayText(appContext, memoryAnswer.title)}**\n\n${alvovelDisplayText(appContext, memoryAnswer.body)}"
            )
            _messages.value = _messages.value + reply
            rememberConversation(q, reply.text)
            return
        }
        val unavailable = ChatMsg(
            "assistant",
            if (AlvovelLanguageStore.get(appContext) == AlvovelLanguage.FRENCH) {
                "**Je n'ai pas encore de réponse vérifiée à cette question**\n\nEssayez de demander le plan du jour, sa raison, ce qui a changé, la récupération, la capacité, l'effort, le sommeil, les signaux corporels, la nutrition, le journal, vos tendances ou le niveau de confiance. Alvovel ne complétera pas une réponse avec des suppositions."
            } else {
                "**I don't have a verified answer for that yet**\n\nAsk about today's plan, why it changed, Recovery, Capacity, Exertion, sleep, body signals, nutrition, journal context, patterns, or confidence. Alvovel will not fill an answer with guesses."
            }
        )
        _messages.value = _messages.value + unavailable
        // The fallback reply is recorded too, so unanswered questions still reach stored history.
        rememberConversation(q, unavailable.text)
    }

    fun clearError() { _error.value = null }

    fun clearConversation() {
        // The store is cleared before the list is emptied. activeConversationDay is left
        // unchanged.
        viewModelScope.launch {
            memoryStore.clearConversation()
            _messages.value = emptyList()
            refreshMemory(loadConversation = false)
        }
    }

    fun setCloudContinuity(enabled: Boolean) {
        // The setting is persisted before the flow changes. A sync is launched only when the
        // feature is turned on, and its result is not inspected.
        CoachCloudContinuity.setEnabled(getApplication(), enabled)
        _cloudContinuity.value = enabled
        _memoryAction.value = if (enabled) "Cloud continuity on" else "Cloud continuity off"
        if (enabled) {
            viewModelScope.launch {
                CoachCloudContinuity.syncIfNeeded(
                    getApplication(),
                    repository,
                )
            }
        }
    }

    fun restoreCloudMemory() {
        viewModelScope.launch {
            _memoryAction.value = "Restoring structured memory…"
            CoachCloudContinuity.restore(getApplication(), repository)
                .onSuccess { restored ->
                    _memoryAction.value = if (restored > 0) "$restored memories restored" else "Cloud memory is already current"
                    refreshMemory(loadConversation = false)
                }
                .onFailure { _memoryAction.value = it.message ?: "Cloud memory could not be restored" }
        }
    }

    fun resetLearnedMemory(deleteCloud: Boolean) {
        viewModelScope.launch {
            // Local memory is cleared whether or not the cloud delete later succeeds.
            memoryStore.clearAll()
            _messages.value = emptyList()
            if (deleteCloud) {
                CoachCloudContinuity.delete(getApplication()).onFailure {
                    _memoryAction.value = it.message ?: "Local memory reset; cloud delete was deferred"
                }
            }
            // The default message is used only when memoryAction is null, so a cloud-delete error
            // set just above is kept.
            if (_memoryAction.value == null) _memoryAction.value = "Coach memory reset"
            refreshMemory(loadConversation = false)
        }
    }

    fun refreshMemory(loadConversation: Boolean = false) {
        viewModelScope.launch {
            // A failing store read appears as empty memory instead of propagating.
            val latest = runCatching { memoryStore.state() }.getOrDefault(CoachMemoryState.EMPTY)
            _memory.value = latest
            // History is filled in only when the list is empty, so a live conversation is never
            // overwritten. It uses whichever day is active when the read completes.
            if (loadConversation && _messages.value.isEmpty()) {
                _messages.value = coachConversationForPlanDay(latest.conversation, activeConversationDay)
            }
        }
    }

    fun loadConversationForPlanDay(day: String?) {
        if (day.isNullOrBlank()) {
            activeConversationDay = null
            _messages.value = emptyList()
            return
        }
        // A repeated request for the same day keeps the current messages and skips the reload.
        if (activeConversationDay == day) return
        activeConversationDay = day
        _messages.value = emptyList()
        viewModelScope.launch {
            val latest = runCatching { memoryStore.state() }.getOrDefault(CoachMemoryState.EMPTY)
            _memory.value = latest
            // The day may have changed while state() was loading. In that case stale history is
            // discarded, although _memory is still updated.
            if (activeConversationDay == day) {
                _messages.value = coachConversationForPlanDay(latest.conversation, day)
            }
        }
    }

    private fun rememberConversation(question: String, answer: String) {
        viewModelScope.launch {
            runCatching {
                // The timestamp is in epoch seconds. runCatching swallows failures, and the
                // refresh below still runs.
                memoryStore.recordConversation(question, answer, System.currentTimeMillis() / 1000L)
            }
            refreshMemory(loadConversation = false)
        }
    }
}
