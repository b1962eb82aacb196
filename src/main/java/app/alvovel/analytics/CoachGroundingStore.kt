/*
 * Turns the day's computed plan into one flat snapshot, stores it as a single JSON string in
 * private shared preferences, and reads it back as plain text for grounding an LLM. save builds a
 * Snapshot from the plan, optional memory and optional grounded package, and encode turns it into
 * JSON. read loads that string, runs decode, and then applies the day filter. Every failure on the
 * read path returns null, never a partial snapshot. Only one snapshot exists at a time, because
 * every save overwrites the same key. Snapshot.toPromptContext renders the stored fields, and
 * answerForQuestion looks up a stored answer by detected intent.
 */
package app.alvovel.analytics

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Persists a compact, already-computed coach snapshot for LLM grounding.
 *
 * A malformed or missing snapshot is treated as "no grounded answer", not a fallback recommendation.
 */
object CoachGroundingStore {
    /**
     * Name of the preferences file that holds the snapshot; it is opened in private mode in prefs.
     */
    private const val PREFS = "alvovel_coach_grounding"
    /**
     * The only key written or read, so each save replaces the previous day's snapshot rather than
     * adding one.
     */
    private const val KEY_SNAPSHOT = "settled_plan"

    /**
     * Fields without defaults are always filled by save and are required by decode. Defaulted
     * fields are null, empty or true when the caller or stored JSON supplies nothing.
     */
    data class Snapshot(
        val day: String,
        val modelVersion: Int,
        val directive: String,
        val headline: String,
        val action: String,
        val target: String,
        val reason: String,
        val avoid: String,
        val checkpoint: String,
        val phase: String,
        val stopConditions: String,
        val confidence: String,
        val evidence: List<String>,
        val answers: List<CoachBrain.Answer>,
        val generatedAtEpochSec: Long,
        val memorySummary: String? = null,
        val lifecycleMoment: String? = null,
        val nextLifecycleMoment: String? = null,
        val nextLifecycleAction: String? = null,
        val whatChangesPlan: String? = null,
        val ifUserDoesMore: String? = null,
        val latestOutcome: String? = null,
        val goalContinuity: String? = null,
        val goalSimulation: String? = null,
        val auditPassed: Boolean = true,
        val inputLedger: List<String> = emptyList(),
        val bodyIntelligenceSummary: String? = null,
        val canonicalDirectiveId: String? = null,
        val canonicalRevision: Int? = null,
        val canonicalAction: String? = null,
        val canonicalDose: String? = null,
        val accuracyAuthority: String? = null,
        val forecastCalibration: String? = null,
        val accuracyAbstentions: List<String> = emptyList(),
        val temporalFingerprint: String? = null,
        val selectedSalience: String? = null,
    ) {
        /**
         * Returns null when CoachBrain.detectIntent finds no intent or when no stored answer has
         * that intent. If several answers share an intent, the first in list order wins.
         */
        fun answerForQuestion(question: String): CoachBrain.Answer? {
            val intent = CoachBrain.detectIntent(question) ?: return null
            return answers.firstOrNull { it.intent == intent }
        }

        /**
         * Output order is fixed: header and rule lines, then contract and accuracy lines, then the
         * always-present plan fields, then optional lines emitted only for non-null values. Audit
         * status, evidence, ledger, body summary and answers follow, then memory and the
         * timestamp.
         */
        fun toPromptContext(): String = buildString {
            appendLine("ALVOVEL AUTHORITATIVE DAILY PLAN")
            appendLine("This settled plan is the sole authority for today's training decision. Explain it; never recalculate, widen, or override it.")
            appendLine("Day: $day | model v$modelVersion | directive: $directive | confidence: $confidence")
            canonicalDirectiveId?.let {
                // A missing revision prints as 1 and a missing action prints as empty text. The
                // dose line sits inside this block, so a dose is never shown without a directive
                // id.
                appendLine("Canonical contract: $it | revision ${canonicalRevision ?: 1} | action ${canonicalAction.orEmpty()}")
                canonicalDose?.let { appendLine("Canonical dose: $it") }
            }
            accuracyAuthority?.let { appendLine("Accuracy authority: $it") }
            forecastCalibration?.let { appendLine("Forecast validation: $it") }
            // Withheld claims are joined with "; " on one line, so two reasons "a" and "b" print
            // as "Claims withheld: a; b".
            if (accuracyAbstentions.isNotEmpty()) {
                appendLine("Claims withheld: ${accuracyAbstentions.joinToString("; ")}")
            }
            appendLine("Headline: $headline")
            appendLine("Action: $action")
            appendLine("Target: $target")
            appendLine("Main reason: $reason")
            appendLine("Avoid: $avoid")
            appendLine("Checkpoint: $checkpoint")
            appendLine("Phase: $phase")
            appendLine("Stop conditions: $stopConditions")
            // Printed only when lifecycleMoment is set; missing next parts print empty, giving a
            // line such as "Lifecycle: X -> ; ".
            lifecycleMoment?.let { appendLine("Lifecycle: $it -> ${nextLifecycleMoment.orEmpty()}; ${nextLifecycleAction.orEmpty()}") }
            selectedSalience?.let { appendLine("Current salience: $it") }
            whatChangesPlan?.let { appendLine("What changes the plan: $it") }
            ifUserDoesMore?.let { appendLine("If the user does more: $it") }
            latestOutcome?.let { appendLine("Latest plan-versus-result evidence: $it") }
            goalContinuity?.let { appendLine("Goal continuity: $it") }
            goalSimulation?.let { appendLine("Evidence-gated session simulation: $it") }
            // Always printed; a false auditPassed prints "review required" rather than dropping
            // the line.
            appendLine("Internal consistency audit: ${if (auditPassed) "passed" else "review required"}")
            if (evidence.isNotEmpty()) appendLine("Evidence: ${evidence.joinToString("; ")}")
            if (inputLedger.isNotEmpty()) {
                // The ledger heading tells the model these lines are context only. Each entry then
                // gets its own "- " line.
                appendLine("Coach input ledger (do not promote context into decision evidence):")
                inputLedger.forEach { appendLine("- $it") }
            }
            // The body summary is printed as-is without a label, and a blank summary is skipped.
            if (!bodyIntelligenceSummary.isNullOrBlank()) appendLine(bodyIntelligenceSummary)
            appendLine("Canonical coach answers:")
            answers.forEach { answer ->
                appendLine("- ${answer.intent.name}: ${answer.title} — ${answer.body}")
            }
            // Memory is separated from the answers by one empty line and is skipped when blank.
            memorySummary?.takeIf { it.isNotBlank() }?.let { appendLine(); appendLine(it) }
            // Uses append rather than appendLine, so the returned text ends without a trailing
            // newline.
            append("Snapshot generated at epoch second $generatedAtEpochSec.")
        }
    }

    /**
     * Callers may omit memory and grounded. With neither supplied, every text field comes from the
     * plan alone, and memorySummary and the canonical and accuracy fields stay null.
     */
    fun save(
        context: Context,
        plan: AlvovelPlan,
        generatedAtEpochSec: Long,
        memory: CoachMemoryState = CoachMemoryState.EMPTY,
        grounded: GroundedCoachPackage? = null,
    ) {
        // Each grounded directive field overrides its plan field independently. For example, a
        // grounded title with a null doNow gives a grounded headline but the plan's action. Day,
        // model version, directive, phase, evidence and answers always come from the plan.
        // Lifecycle fields try coreV4 first when it is not EMPTY, then the coreV3 lifecycle, then
        // coreV2. nextLifecycleMoment skips coreV4. auditPassed needs all three core audits to
        // pass, and a null grounded package or audit counts as passing.
        val snapshot = Snapshot(
            day = plan.day,
            modelVersion = plan.modelVersion,
            directive = plan.directive.name,
            headline = grounded?.directive?.title ?: plan.headline,
            action = grounded?.directive?.doNow ?: plan.action,
            target = grounded?.directive?.dose?.summary ?: plan.target,
            reason = grounded?.directive?.primaryReason ?: plan.reason,
            avoid = grounded?.directive?.avoid ?: plan.avoid,
            checkpoint = grounded?.directive?.nextEvidenceCheckpoint ?: plan.checkpoint,
            phase = plan.coaching.phase.name,
            stopConditions = grounded?.directive?.stopConditions?.joinToString(" ") { it.instruction } ?: plan.coaching.stopConditions,
            confidence = grounded?.directive?.confidence ?: plan.confidenceLabel,
            evidence = plan.evidence.map { "${it.label}: ${it.value}" },
            answers = plan.brain.answers,
            generatedAtEpochSec = generatedAtEpochSec,
            memorySummary = memory.takeIf { it != CoachMemoryState.EMPTY }?.promptSummary(),
            lifecycleMoment = (plan.coreV4.takeUnless { it == CoachCoreV4.State.EMPTY }?.moment?.name
                ?: plan.coreV3.lifecycle.takeUnless { it == FullDayCoachLifecycle.State.EMPTY }?.current?.name
                ?: plan.coreV2.lifecycle?.current?.name),
            nextLifecycleMoment = (plan.coreV3.lifecycle.takeUnless { it == FullDayCoachLifecycle.State.EMPTY }?.next?.name
                ?: plan.coreV2.lifecycle?.next?.name),
            nextLifecycleAction = (plan.coreV4.takeUnless { it == CoachCoreV4.State.EMPTY }?.primaryOpportunity?.action
                ?: plan.coreV3.lifecycle.takeUnless { it == FullDayCoachLifecycle.State.EMPTY }?.reassess
                ?: plan.coreV2.lifecycle?.nextAction),
            whatChangesPlan = plan.coreV3.explanation.takeUnless { it == Explanation.EMPTY }?.whatChanges,
            ifUserDoesMore = plan.coreV3.explanation.takeUnless { it == Explanation.EMPTY }?.ifMore,
            latestOutcome = plan.coreV3.outcome.takeUnless { it == OutcomeRead.EMPTY }?.planComparison,
            goalContinuity = plan.coreV3.goal.takeUnless { it == GoalRead.EMPTY }?.continuity,
            goalSimulation = plan.goalSimulation.takeUnless { it == GoalSimulationEngine.State.EMPTY }?.let { simulation ->
                buildList {
                    // planFit is always the first part; the range, count and confidence parts
                    // follow, all joined with "; ".
                    add(simulation.planFit)
                    // Ranges print their first and last values, so a range from 3 to 7 becomes
                    // "finish Exertion 3-7"; a null range adds nothing.
                    simulation.finishExertionRange?.let { add("finish Exertion ${it.first}-${it.last}") }
                    simulation.finishCapacityRange?.let { add("finish Capacity ${it.first}-${it.last}") }
                    simulation.nextMorningRecoveryChangeRange?.let {
                        add("next Recovery change ${it.first} to ${it.last}")
                    }
                    // Shows progress toward the required sample, for example 2 of 5 comparable
                    // sessions prints "2/5 comparable outcomes".
                    add("${simulation.comparableSessions}/${simulation.requiredComparableSessions} comparable outcomes")
                    // The confidence enum name is lowercased, so HIGH would appear as "high".
                    add(simulation.confidence.name.lowercase())
                }.joinToString("; ")
            },
            auditPassed = plan.coreV2.audit.passed && plan.coreV3.audit.passed &&
                plan.coreV4.audit.passed && grounded?.audit?.passed != false,
            inputLedger = plan.inputLedger.promptLines(),
            bodyIntelligenceSummary = plan.bodyIntelligence
                .takeUnless { it == BodyIntelligenceEngine.State.EMPTY }
                ?.promptSummary(),
            canonicalDirectiveId = grounded?.directive?.id,
            canonicalRevision = grounded?.directive?.revision,
            canonicalAction = grounded?.directive?.action?.name,
            canonicalDose = grounded?.directive?.dose?.summary,
            accuracyAuthority = grounded?.accuracy?.evidenceAuthority?.name,
            forecastCalibration = grounded?.accuracy?.let { ledger ->
                when (ledger.forecastAuthority) {
                    // Only this branch carries numbers: backtest case count, forecast MAE,
                    // persistence MAE and interval coverage, printed as stored with a trailing
                    // percent sign.
                    CoachForecastAuthority.CALIBRATED_PERSONAL ->
                        "${ledger.forecastBacktestCases} rolling-origin cases; MAE ${ledger.forecastMae}; persistence MAE ${ledger.persistenceMae}; interval coverage ${ledger.forecastCoveragePct}%"
                    // FORMING and WITHHELD map to fixed sentences without numbers. Because the
                    // when is an expression, adding an authority value requires a new branch here.
                    CoachForecastAuthority.FORMING ->
                        "Personal forecast is forming and cannot direct coaching."
                    CoachForecastAuthority.WITHHELD ->
                        "Personal forecast is withheld."
                }
            },
            accuracyAbstentions = grounded?.accuracy?.abstentionReasons.orEmpty(),
            temporalFingerprint = plan.coreV4.semanticFingerprint.takeIf { it.isNotBlank() },
            selectedSalience = plan.coreV4.selectedSalience?.let { "${it.kind.name}: ${it.title}" },
        )
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // read in the same process right after save sees the new snapshot.
        prefs(context).edit().putString(KEY_SNAPSHOT, encode(snapshot).toString()).apply()
    }

    /**
     * Returns null in three cases: nothing is stored, decoding throws, or the day filter rejects
     * the snapshot. Decoding can throw on a missing required key, a wrong type, or an unknown enum
     * name. A malformed snapshot therefore never yields a half-filled result.
     */
    fun read(context: Context, expectedDay: String? = null): Snapshot? {
        val raw = prefs(context).getString(KEY_SNAPSHOT, null) ?: return null
        return runCatching { decode(JSONObject(raw)) }
            .getOrNull()
            ?.let { snapshot -> snapshotForExpectedDay(snapshot, expectedDay) }
    }

    /**
     * A null expectedDay accepts any stored day. Otherwise the match is exact string equality, so
     * a stored day "A" read with expectedDay "B" returns null.
     */
    internal fun snapshotForExpectedDay(
        snapshot: Snapshot,
        expectedDay: String?,
    ): Snapshot? = snapshot.takeIf { expectedDay == null || it.day == expectedDay }

    /**
     * Android's JSONObject.put removes the key when the value is null. Unset optional fields are
     * therefore absent from the stored JSON rather than holding JSON null.
     */
    internal fun encode(snapshot: Snapshot): JSONObject {
        // Enums are stored by name, and decode rebuilds them with valueOf. Renaming an Intent or
        // Tone constant makes older stored snapshots fail to decode, and read then returns null.
        val answers = JSONArray().apply {
            snapshot.answers.forEach { answer ->
                put(JSONObject()
                    .put("intent", answer.intent.name)
                    .put("title", answer.title)
                    .put("body", answer.body)
                    .put("tone", answer.tone.name)
                    .put("evidenceKeys", JSONArray(answer.evidenceKeys)))
            }
        }
        // The key set written here must stay in step with decode. A required key that encode stops
        // writing makes every later read return null.
        return JSONObject()
            .put("day", snapshot.day)
            .put("modelVersion", snapshot.modelVersion)
            .put("directive", snapshot.directive)
            .put("headline", snapshot.headline)
            .put("action", snapshot.action)
            .put("target", snapshot.target)
            .put("reason", snapshot.reason)
            .put("avoid", snapshot.avoid)
            .put("checkpoint", snapshot.checkpoint)
            .put("phase", snapshot.phase)
            .put("stopConditions", snapshot.stopConditions)
            .put("confidence", snapshot.confidence)
            .put("generatedAtEpochSec", snapshot.generatedAtEpochSec)
            .put("memorySummary", snapshot.memorySummary)
            .put("lifecycleMoment", snapshot.lifecycleMoment)
            .put("nextLifecycleMoment", snapshot.nextLifecycleMoment)
            .put("nextLifecycleAction", snapshot.nextLifecycleAction)
            .put("whatChangesPlan", snapshot.whatChangesPlan)
            .put("ifUserDoesMore", snapshot.ifUserDoesMore)
            .put("latestOutcome", snapshot.latestOutcome)
            .put("goalContinuity", snapshot.goalContinuity)
            .put("goalSimulation", snapshot.goalSimulation)
            .put("auditPassed", snapshot.auditPassed)
            .put("inputLedger", JSONArray(snapshot.inputLedger))
            .put("bodyIntelligenceSummary", snapshot.bodyIntelligenceSummary)
            .put("canonicalDirectiveId", snapshot.canonicalDirectiveId)
            .put("canonicalRevision", snapshot.canonicalRevision)
            .put("canonicalAction", snapshot.canonicalAction)
            .put("canonicalDose", snapshot.canonicalDose)
            .put("accuracyAuthority", snapshot.accuracyAuthority)
            .put("forecastCalibration", snapshot.forecastCalibration)
            .put("accuracyAbstentions", JSONArray(snapshot.accuracyAbstentions))
            .put("temporalFingerprint", snapshot.temporalFingerprint)
            .put("selectedSalience", snapshot.selectedSalience)
            .put("evidence", JSONArray(snapshot.evidence))
            .put("answers", answers)
    }

    /**
     * The getX calls throw on missing required keys, and read catches them. phase and
     * stopConditions fall back to fixed defaults instead. Optional strings use optString, which
     * gives empty text for a missing key. Blank text and the literal text "null" are both mapped
     * back to null.
     */
    internal fun decode(json: JSONObject): Snapshot = Snapshot(
        day = json.getString("day"),
        modelVersion = json.getInt("modelVersion"),
        directive = json.getString("directive"),
        headline = json.getString("headline"),
        action = json.getString("action"),
        target = json.getString("target"),
        reason = json.getString("reason"),
        avoid = json.getString("avoid"),
        checkpoint = json.getString("checkpoint"),
        phase = json.optString("phase", "PLAN"),
        stopConditions = json.optString("stopConditions", "Stop if you feel unwell, dizzy, unusually breathless, or have pain."),
        confidence = json.getString("confidence"),
        evidence = json.getJSONArray("evidence").strings(),
        answers = json.getJSONArray("answers").objects().map { item ->
            CoachBrain.Answer(
                intent = CoachBrain.Intent.valueOf(item.getString("intent")),
                title = item.getString("title"),
                body = item.getString("body"),
                tone = CoachBrain.Tone.valueOf(item.getString("tone")),
                evidenceKeys = item.getJSONArray("evidenceKeys").strings(),
            )
        },
        generatedAtEpochSec = json.getLong("generatedAtEpochSec"),
        memorySummary = json.optString("memorySummary").takeIf { it.isNotBlank() && it != "null" },
        lifecycleMoment = json.optString("lifecycleMoment").takeIf { it.isNotBlank() && it != "null" },
        nextLifecycleMoment = json.optString("nextLifecycleMoment").takeIf { it.isNotBlank() && it != "null" },
        nextLifecycleAction = json.optString("nextLifecycleAction").takeIf { it.isNotBlank() && it != "null" },
        whatChangesPlan = json.optString("whatChangesPlan").takeIf { it.isNotBlank() && it != "null" },
        ifUserDoesMore = json.optString("ifUserDoesMore").takeIf { it.isNotBlank() && it != "null" },
        latestOutcome = json.optString("latestOutcome").takeIf { it.isNotBlank() && it != "null" },
        goalContinuity = json.optString("goalContinuity").takeIf { it.isNotBlank() && it != "null" },
        goalSimulation = json.optString("goalSimulation").takeIf { it.isNotBlank() && it != "null" },
        auditPassed = json.optBoolean("auditPassed", true),
        inputLedger = json.optJSONArray("inputLedger")?.strings().orEmpty(),
        bodyIntelligenceSummary = json.optString("bodyIntelligenceSummary")
            .takeIf { it.isNotBlank() && it != "null" },
        canonicalDirectiveId = json.optString("canonicalDirectiveId").takeIf { it.isNotBlank() && it != "null" },
        canonicalRevision = if (json.has("canonicalRevision") && !json.isNull("canonicalRevision")) {
            // The has and isNull guard is needed because optInt returns 0 for a missing or null
            // value. Without it, an absent revision would decode as 0 instead of null.
            json.optInt("canonicalRevision")
        } else null,
        canonicalAction = json.optString("canonicalAction").takeIf { it.isNotBlank() && it != "null" },
        canonicalDose = json.optString("canonicalDose").takeIf { it.isNotBlank() && it != "null" },
        accuracyAuthority = json.optString("accuracyAuthority").takeIf { it.isNotBlank() && it != "null" },
        forecastCalibration = json.optString("forecastCalibration")
            .takeIf { it.isNotBlank() && it != "null" },
        accuracyAbstentions = json.optJSONArray("accuracyAbstentions")?.strings().orEmpty(),
        temporalFingerprint = json.optString("temporalFingerprint").takeIf { it.isNotBlank() && it != "null" },
        selectedSalience = json.optString("selectedSalience").takeIf { it.isNotBlank() && it != "null" },
    )

    /**
     * Copies elements by index in stored order; an empty array gives an empty list.
     */
    private fun JSONArray.strings(): List<String> = List(length()) { getString(it) }
    /**
     * getJSONObject throws when an element is not an object, and that exception surfaces as a null
     * result from read.
     */
    private fun JSONArray.objects(): List<JSONObject> = List(length()) { getJSONObject(it) }

    /**
     * Uses the application context, so callers may pass any Context. MODE_PRIVATE keeps the file
     * readable by this app only.
     */
    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
