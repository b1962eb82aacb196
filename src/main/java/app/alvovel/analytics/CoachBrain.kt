/*
 * Turns one day's metrics and the outputs of several upstream models into one ready-made coach
 * answer per topic, then routes a free-text question to one of those answers by keyword. `compose`
 * is the entry point. It builds a `State` holding exactly one `Answer` for every `Intent`, in the
 * enum's declaration order. `groundV2` and `groundBodyIntelligence` can then each rewrite selected
 * answers while keeping every answer's position and intent, so lookups through `State.answer` keep
 * working. Both grounding functions return their input unchanged for an empty state.
 * `groundBodyIntelligence` appends to the CONFIDENCE body rather than replacing it, so the order
 * in which the two are applied changes that text.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Deterministic evidence router. It does not infer from missing values or turn an association
 * into a diagnosis.
 */
object CoachBrain {
    /**
     * Topics a question can resolve to. `compose` emits exactly one `Answer` per constant, in this
     * same order. `detectIntent` checks them in its own priority order, which differs from this
     * one.
     */
    enum class Intent {
        NOW,
        WHY,
        CHANGED,
        TRAINING,
        GO_FURTHER,
        AVOID,
        TOMORROW,
        RECOVERY,
        CAPACITY,
        EXERTION,
        MOVEMENT,
        TRENDS,
        SLEEP,
        BODY,
        NUTRITION,
        JOURNAL,
        PATTERNS,
        CONFIDENCE
    }

    /**
     * Presentation label carried by each answer. It is derived from the day's call, limiter,
     * body-watch level, capacity thresholds or pattern direction, depending on the answer.
     */
    enum class Tone { POSITIVE, NEUTRAL, CAUTION, PROTECT, LEARNING }

    /**
     * One topic's answer. `evidenceKeys` are plain string tags naming the inputs the answer rests
     * on; they are not looked up anywhere in this object.
     */
    data class Answer(
        val intent: Intent,
        val title: String,
        val body: String,
        val tone: Tone,
        val evidenceKeys: List<String> = emptyList()
    )

    /**
     * Ordered answers produced by `compose` or by the grounding functions. Lookups scan the list
     * linearly and take the first answer whose intent matches.
     */
    data class State(val answers: List<Answer>) {
        /**
         * Uses `first`, so it throws `NoSuchElementException` when no answer carries the intent;
         * that is the case for every intent on `EMPTY`. A state from `compose` holds all eighteen
         * intents and always finds a match.
         */
        fun answer(intent: Intent): Answer = answers.first { it.intent == intent }

        /**
         * Goes through `classify`, which falls back to NOW. A question with no recognised keyword
         * therefore returns the NOW answer instead of failing.
         */
        fun answer(question: String): Answer = answer(classify(question))

        companion object {
            // Sentinel with no answers. The grounding functions test against it with `==`, and
            // data-class equality makes any `State` with an empty list equal to it.
            val EMPTY = State(emptyList())
        }
    }

    /**
     * Keeps [state] structurally intact while replacing the now, why, training, go-further, avoid
     * and confidence answers with the text of [command], [sport] and [uncertainty].
     */
    fun groundV2(
        state: State,
        command: CoachCommand,
        sport: SportSpecificCoach.State,
        uncertainty: CoachUncertainty.State,
    ): State {
        // Either an empty state or an empty command leaves everything as it was, and the same
        // instance is returned.
        if (state == State.EMPTY || command == CoachCommand.EMPTY) return state
        // Mapping keeps the count and order of answers. Only titles and bodies are replaced, so
        // each answer keeps the tone and evidence keys that `compose` gave it.
        return state.copy(answers = state.answers.map { answer ->
            when (answer.intent) {
                Intent.NOW -> answer.copy(title = command.title, body = command.doNow)
                Intent.WHY -> answer.copy(body = command.why)
                // Combines command and sport text into one body, for example "Easy ride. Target:
                // 30-40 min Completion evidence: heart-rate trace." when those are the field
                // values.
                Intent.TRAINING -> answer.copy(
                    title = sport.sessionTitle,
                    body = "${command.doNow} Target: ${command.target} Completion evidence: ${sport.completionEvidence}."
                )
                // Joined with a single space and not trimmed, unlike the AVOID body below.
                Intent.GO_FURTHER -> answer.copy(body = "${command.limit} ${command.recheck}")
                // `trim` drops the stray space when either `avoid` or `limit` is empty.
                Intent.AVOID -> answer.copy(body = "${command.avoid} ${command.limit}".trim())
                // The uncertainty reasons are joined with ". " and end with a period before the
                // fixed sentence about the safety gate.
                Intent.CONFIDENCE -> answer.copy(
                    title = uncertainty.label,
                    body = "${uncertainty.reasons.joinToString(". ")}. Alvovel will not use uncertainty to widen today's safety gate."
                )
                else -> answer
            }
        })
    }


    /**
     * Adds Body Intelligence facts only when the foundation audit passed: the leading hypothesis or
     * closure, the next question, and the size of the evidence graph.
     */
    fun groundBodyIntelligence(
        state: State,
        foundation: BodyIntelligenceEngine.State,
    ): State {
        // Nothing changes unless the foundation audit passed. Only the first hypothesis and the
        // first closure are ever considered.
        if (state == State.EMPTY || !foundation.auditPassed) return state
        // `firstOrNull` yields null on an empty list, which routes PATTERNS to the closure branch
        // or leaves it unchanged.
        val hypothesis = foundation.hypotheses.firstOrNull()
        val closure = foundation.closures.firstOrNull()
        val question = foundation.nextQuestion
        return state.copy(answers = state.answers.map { answer ->
            when (answer.intent) {
                // A hypothesis takes priority over a closure. When neither exists, the PATTERNS
                // answer from `compose` is kept as is.
                Intent.PATTERNS -> when {
                    hypothesis != null -> answer.copy(
                        title = hypothesis.title,
                        body = hypothesis.coachExplanation(),
                        tone = when (hypothesis.status) {
                            BodyIntelligenceEngine.HypothesisStatus.SUPPORTED -> Tone.POSITIVE
                            BodyIntelligenceEngine.HypothesisStatus.NOT_SUPPORTED -> Tone.NEUTRAL
                            BodyIntelligenceEngine.HypothesisStatus.WITHHELD -> Tone.CAUTION
                            else -> Tone.LEARNING
                        },
                        evidenceKeys = listOf("body_hypothesis", "same_source_history", "experiment_status"),
                    )
                    closure != null -> answer.copy(
                        title = closure.title,
                        body = closure.summary,
                        tone = if (closure.status == BodyIntelligenceEngine.ClosureStatus.CAUTION) Tone.CAUTION else Tone.LEARNING,
                        evidenceKeys = listOf("closed_outcome", "same_source_history"),
                    )
                    else -> answer
                }
                // With no next question the TOMORROW answer keeps its composed text. Otherwise the
                // prompt and its reason are joined with one space.
                Intent.TOMORROW -> question?.let {
                    answer.copy(
                        title = "One useful answer",
                        body = "${it.prompt} ${it.reason}",
                        tone = Tone.LEARNING,
                        evidenceKeys = listOf("highest_value_question", "decision_impact"),
                    )
                } ?: answer
                // Appends graph counts to the existing body, whichever function wrote it. Example:
                // 12 nodes and 20 edges add "Evidence graph: 12 facts and reports connected
                // through 20 audited links."
                Intent.CONFIDENCE -> answer.copy(
                    body = "${answer.body} Evidence graph: ${foundation.graph.nodes.size} facts and reports connected through ${foundation.graph.edges.size} audited links.",
                    evidenceKeys = answer.evidenceKeys + "body_intelligence_audit",
                )
                else -> answer
            }
        })
    }

    /**
     * Builds "statement + status sentence + optional confounders". With confounders ["travel",
     * "alcohol"] the tail is " Possible confounders today: travel, alcohol."; with none, the tail
     * is empty.
     */
    private fun BodyIntelligenceEngine.Hypothesis.coachExplanation(): String {
        // No else branch, so this `when` must stay exhaustive. Adding a status constant stops
        // compilation until a sentence is given for it.
        val statusSentence = when (status) {
            BodyIntelligenceEngine.HypothesisStatus.SUPPORTED -> "Your registered test supports it for you, not as a universal rule."
            BodyIntelligenceEngine.HypothesisStatus.NOT_SUPPORTED -> "Your registered test did not confirm the association."
            BodyIntelligenceEngine.HypothesisStatus.WITHHELD -> "Alvovel withheld the conclusion after a source change."
            BodyIntelligenceEngine.HypothesisStatus.TESTING -> "Your registered personal test is still forming."
            BodyIntelligenceEngine.HypothesisStatus.OBSERVATIONAL -> "This is an association, not proof of cause."
            BodyIntelligenceEngine.HypothesisStatus.UNCERTAIN -> "The test remains uncertain."
        }
        // `takeIf` turns an empty list into null, and the elvis then yields "", so no dangling
        // prefix appears.
        val confounders = confounders.takeIf { it.isNotEmpty() }?.joinToString(prefix = " Possible confounders today: ", postfix = ".") ?: ""
        return "$statement $statusSentence$confounders"
    }

    /**
     * Total version of `detectIntent`: an unmatched question becomes NOW.
     */
    internal fun classify(question: String): Intent = detectIntent(question) ?: Intent.NOW

    /**
     * Lowercases with Locale.US, then tests each keyword list by plain substring, not by whole
     * word. The first list with a hit wins, so the order of these checks is the priority order.
     * Short keys such as "rem" or "hier" also match inside longer words.
     */
    internal fun detectIntent(question: String): Intent? {
        val q = question.lowercase(Locale.US)
        // CHANGED is checked first. "Why was sleep worse than yesterday" contains "yesterday" and
        // therefore routes here, not to WHY or SLEEP.
        if (listOf("what changed", "different from yesterday", "yesterday", "since yesterday", "qu'est-ce qui a changé", "différent d'hier", "depuis hier", "hier")
                .any(q::contains)
        ) return Intent.CHANGED
        // TRENDS is tested before PATTERNS, and both lists contain "tendance". French questions
        // with that word therefore always land on TRENDS.
        if (listOf("trend", "this week", "last week", "over time", "7 day", "tendance", "cette semaine", "semaine dernière", "avec le temps", "7 jours")
                .any(q::contains)
        ) return Intent.TRENDS
        // "limite" is a substring of "limiter", so it also matches that word here.
        if (listOf("why", "reason", "limiting", "low score", "pourquoi", "raison", "limite", "score faible")
                .any(q::contains)
        ) return Intent.WHY
        if (listOf(
                "harder", "push more", "go further", "more intensity", "can i push",
                "plus fort", "pousser plus", "aller plus loin", "plus d'intensité", "augmenter l'intensité"
            ).any(q::contains)
        ) return Intent.GO_FURTHER
        // Substring matching means any question containing "stop" routes to AVOID, unless one of
        // the earlier lists already matched.
        if (listOf("avoid", "stop", "not do", "éviter", "arrêter", "ne pas faire")
                .any(q::contains)
        ) return Intent.AVOID
        if (listOf("tomorrow", "improve", "tonight", "demain", "améliorer", "ce soir")
                .any(q::contains)
        ) return Intent.TOMORROW
        // CAPACITY precedes NUTRITION. "énergie restante" lands here, while a bare "énergie" falls
        // through to the NUTRITION list.
        if (listOf("capacity", "energy left", "gas left", "tired later", "capacité", "énergie restante", "fatigué plus tard")
                .any(q::contains)
        ) return Intent.CAPACITY
        if (listOf("recovery", "recovered", "readiness", "récupération", "récupéré", "préparation")
                .any(q::contains)
        ) return Intent.RECOVERY
        // The bare "effort" key already covers "effort score" and "score d'effort"; the longer
        // keys only matter for readability.
        if (listOf("exertion", "effort score", "daily load", "how much load", "effort", "score d'effort", "charge quotidienne", "combien de charge")
                .any(q::contains)
        ) return Intent.EXERTION
        if (listOf("active minutes", "steps", "daily movement", "movement today", "minutes actives", "nombre de pas", "mes pas", "combien de pas", "mouvement du jour")
                .any(q::contains)
        ) return Intent.MOVEMENT
        // The sleep keys include short stems like "rem" and "deep", which also match inside longer
        // words.
        if (listOf("sleep", "rem", "deep", "awake", "bedtime", "sommeil", "paradoxal", "profond", "éveillé", "coucher")
                .any(q::contains)
        ) return Intent.SLEEP
        if (listOf("food", "nutrition", "fuel", "water", "hydration", "caffeine", "alcohol", "meal", "alimentation", "énergie", "eau", "caféine", "alcool", "repas")
                .any(q::contains)
        ) return Intent.NUTRITION
        if (listOf("pattern", "learn", "habit", "association", "tendance", "apprendre", "habitude")
                .any(q::contains)
        ) return Intent.PATTERNS
        if (listOf("logged", "check-in", "check in", "mood", "sore", "stress", "noté", "bilan", "humeur", "courbature")
                .any(q::contains)
        ) return Intent.JOURNAL
        // CONFIDENCE is checked before BODY, so "source of my HRV" resolves to CONFIDENCE.
        if (listOf("accurate", "confidence", "source", "trust", "précis", "précision", "confiance", "fiable", "fier")
                .any(q::contains)
        ) return Intent.CONFIDENCE
        // BODY precedes TRAINING. "Resting before my run" routes to BODY.
        if (listOf("hrv", "resting", "temperature", "spo2", "respiration", "body", "signal", "vfc", "repos", "température", "corps")
                .any(q::contains)
        ) return Intent.BODY
        if (listOf(
                "workout", "train", "session", "zone", "run", "strength",
                "entraînement", "entraîner", "course", "musculation"
            ).any(q::contains)
        ) return Intent.TRAINING
        // Generic keys like "today" come last. "Sleep today" therefore routes to SLEEP, not NOW.
        if (listOf("now", "today", "what should i do", "coach me", "plan", "maintenant", "aujourd'hui", "que faire", "conseille-moi")
                .any(q::contains)
        ) return Intent.NOW
        // A null result means no keyword matched. `classify` maps it to NOW.
        return null
    }

    /**
     * Builds all eighteen answers from already-computed model outputs; nothing here recomputes
     * physiology. A null `capacity` and a null `sleepScore` are valid inputs and produce "not
     * ready" or "incomplete" text.
     */
    fun compose(
        day: DailyMetric,
        recentDays: List<DailyMetric>,
        truth: DailyTruth.State,
        coach: AdvancedCoach.Plan,
        capacity: CapacityModel.State?,
        bodyWatch: BodyWatch.State,
        sleepScore: Double?,
        context: CoachContext,
        patterns: PersonalPatternEngine.State
    ): State {
        // Compares only against the latest strictly earlier day from the same device. Other
        // devices' days are excluded, and the result is null when no such day exists.
        val previous = recentDays.filter { it.deviceId == day.deviceId && it.day < day.day }.maxByOrNull { it.day }
        val changedAnswer = changedAnswer(day, previous)
        // May be null; the TOMORROW and PATTERNS answers both handle that case.
        val finding = patterns.relevantFinding
        val answers = mutableListOf<Answer>()
        answers += Answer(
            Intent.NOW,
            coach.title,
            coach.summary,
            toneFor(truth.call),
            listOf("training_call", "capacity", "exertion")
        )
        // The title flips on whether a limiter exists; the body is the truth model's own
        // explanation.
        answers += Answer(
            Intent.WHY,
            if (truth.limiter == DailyTruth.Limiter.NONE) "Why this plan fits" else "Why Alvovel changed the plan",
            truth.why,
            toneFor(truth.call),
            listOf("main_limiter", "recovery", "sleep", "body_signals")
        )
        answers += changedAnswer
        answers += Answer(
            Intent.TRAINING,
            coach.session,
            trainingAnswer(coach),
            toneFor(truth.call),
            listOf("session", "duration", "intensity", "hard_minutes", "target_exertion")
        )
        // Intensity being allowed gives NEUTRAL, otherwise CAUTION; the call itself does not
        // affect this tone.
        answers += Answer(
            Intent.GO_FURTHER,
            goFurtherTitle(truth),
            goFurtherAnswer(truth, coach),
            if (truth.intensityAllowed) Tone.NEUTRAL else Tone.CAUTION,
            listOf("intensity_gate", "warmup_checkpoint", "stop_conditions")
        )
        // `trim` removes the joining space when either part is empty.
        answers += Answer(
            Intent.AVOID,
            "Protect the useful dose",
            "${truth.avoid} ${coach.stopConditions}".trim(),
            if (truth.intensityAllowed) Tone.NEUTRAL else Tone.PROTECT,
            listOf("avoid", "stop_conditions")
        )
        answers += Answer(
            Intent.TOMORROW,
            "Give tomorrow better evidence",
            tomorrowAnswer(truth, context, finding),
            Tone.NEUTRAL,
            listOf("tomorrow", "logged_context", "personal_pattern")
        )
        answers += Answer(
            Intent.RECOVERY,
            recoveryTitle(day),
            recoveryAnswer(day, truth),
            toneFor(truth.call),
            listOf("recovery", "main_limiter", "source_lane")
        )
        answers += Answer(
            Intent.CAPACITY,
            capacityTitle(capacity),
            capacityAnswer(capacity),
            capacityTone(capacity),
            listOf("capacity", "morning_capacity", "activity_drain", "time_awake", "nap")
        )
        // A COMPLETE phase is marked CAUTION, signalling that further load is beyond the planned
        // dose.
        answers += Answer(
            Intent.EXERTION,
            exertionTitle(day, coach),
            exertionAnswer(day, coach),
            if (coach.phase == AdvancedCoach.Phase.COMPLETE) Tone.CAUTION else Tone.NEUTRAL,
            listOf("exertion", "target_exertion", "hard_minutes")
        )
        // LEARNING only when all three movement fields are null.
        answers += Answer(
            Intent.MOVEMENT,
            movementTitle(day),
            movementAnswer(day),
            if (day.zoneMinutes == null && day.activeMinutes == null && day.steps == null) Tone.LEARNING else Tone.NEUTRAL,
            listOf("zone_minutes", "active_minutes", "steps", "source_lane")
        )
        // `trendAnswer` returns a whole `Answer`, including its own tone and keys, so it is
        // appended directly.
        answers += trendAnswer(day, recentDays)
        // The tone follows only the sleep-related limiters, not the sleep score.
        answers += Answer(
            Intent.SLEEP,
            sleepTitle(sleepScore, truth),
            sleepAnswer(day, sleepScore, truth),
            if (truth.limiter in setOf(DailyTruth.Limiter.SLEEP_DEBT, DailyTruth.Limiter.SLEEP_PRESSURE)) Tone.CAUTION else Tone.NEUTRAL,
            listOf("sleep_score", "sleep_duration", "sleep_debt", "sleep_stages")
        )
        // Exhaustive over the three body-watch levels; a new level must be mapped here.
        answers += Answer(
            Intent.BODY,
            bodyWatch.title,
            "${bodyWatch.detail} ${bodyWatch.action}".trim(),
            when (bodyWatch.level) {
                BodyWatch.Level.NORMAL -> Tone.POSITIVE
                BodyWatch.Level.WATCH -> Tone.CAUTION
                BodyWatch.Level.ELEVATED -> Tone.PROTECT
            },
            listOf("hrv", "resting_hr", "temperature", "respiration", "spo2")
        )
        answers += Answer(
            Intent.NUTRITION,
            nutritionTitle(context),
            nutritionAnswer(context),
            nutritionTone(context),
            listOf("nutrition", "hydration", "caffeine", "alcohol", "meal_timing")
        )
        answers += Answer(
            Intent.JOURNAL,
            journalTitle(context),
            journalAnswer(context),
            if (context.signals.isEmpty()) Tone.LEARNING else Tone.NEUTRAL,
            listOf("explicit_logs", "subjective_load", "context")
        )
        // Tone becomes CAUTION only for a HURT finding. Any other direction is POSITIVE, and no
        // finding is LEARNING.
        answers += Answer(
            Intent.PATTERNS,
            if (finding != null) "What Alvovel is learning" else "Personal memory is still forming",
            patternAnswer(finding),
            when {
                finding == null -> Tone.LEARNING
                finding.direction == PersonalPatternEngine.Direction.HURT -> Tone.CAUTION
                else -> Tone.POSITIVE
            },
            listOf("personal_pattern", "sample_count", "source_lane")
        )
        // Only PERSONALIZED confidence reads as POSITIVE. ESTIMATED and CALIBRATING both show
        // LEARNING.
        answers += Answer(
            Intent.CONFIDENCE,
            confidenceTitle(coach.confidence),
            confidenceAnswer(day, coach, capacity, patterns),
            when (coach.confidence) {
                AdvancedCoach.Confidence.PERSONALIZED -> Tone.POSITIVE
                else -> Tone.LEARNING
            },
            listOf("confidence", "source", "coverage", "model_version")
        )
        return State(answers)
    }

    /**
     * `roundToInt` rounds half up, so 67.5 becomes "Recovery is 68".
     */
    private fun recoveryTitle(day: DailyMetric): String =
        day.recovery?.let { "Recovery is ${it.roundToInt()}" } ?: "Recovery is not ready"

    private fun recoveryAnswer(day: DailyMetric, truth: DailyTruth.State): String {
        // A missing Recovery gives a fixed refusal rather than a value derived from sleep.
        val value = day.recovery ?: return "Alvovel does not have enough complete morning physiology to publish Recovery. It will not substitute Sleep alone."
        // The text names the device id and the lowercased truth label, placing Recovery beneath
        // the overall decision.
        return "It summarizes this morning's available autonomic and overnight evidence within source ${day.deviceId}. It informs the plan, but ${truth.label.lowercase(Locale.US)} is the current prioritized decision after sleep, load, symptoms, and context are considered together."
    }

    private fun capacityTitle(capacity: CapacityModel.State?): String =
        capacity?.let { "Capacity is ${it.capacityPct.roundToInt()} now" } ?: "Capacity is not ready"

    /**
     * Reports morning and current capacity together with whichever drains are material.
     */
    private fun capacityAnswer(capacity: CapacityModel.State?): String {
        if (capacity == null) {
            return "Capacity needs measured Recovery and Sleep. If only cardiovascular Exertion is missing, Alvovel may show a lower-confidence movement-based estimate without issuing a training target."
        }
        // Each drain or gain is listed only at 0.5 or above, checked before rounding. Example:
        // activity 12.6, time awake 0.4 and nap 0 give "activity -13"; if all three are below 0.5
        // the fallback phrase is used.
        val drains = listOfNotNull(
            "activity -${capacity.activityDrainPct.roundToInt()}".takeIf { capacity.activityDrainPct >= 0.5 },
            "time awake -${capacity.timeAwakeDrainPct.roundToInt()}".takeIf { capacity.timeAwakeDrainPct >= 0.5 },
            "measured nap +${capacity.napGainPct.roundToInt()}".takeIf { capacity.napGainPct >= 0.5 }
        ).joinToString(", ").ifEmpty { "no material within-day drain recorded yet" }
        // Optional clause. 9.25 hours awake renders as "; 9.3 hours awake" and null renders as
        // empty text.
        val hours = capacity.hoursAwake?.let { "; ${formatOne(it)} hours awake" }.orEmpty()
        return "It began at ${capacity.morningPct.roundToInt()} and is ${capacity.capacityPct.roundToInt()} now$hours. Current movement: $drains. It is a model of usable day capacity, not a laboratory energy measurement."
    }

    /**
     * Thresholds are strict less-than: 29.9 is PROTECT, 30.0 is CAUTION, 49.9 is CAUTION and 50.0
     * is NEUTRAL.
     */
    private fun capacityTone(capacity: CapacityModel.State?): Tone = when {
        capacity == null -> Tone.LEARNING
        capacity.capacityPct < 30.0 -> Tone.PROTECT
        capacity.capacityPct < 50.0 -> Tone.CAUTION
        else -> Tone.NEUTRAL
    }

    /**
     * A missing strain wins over a COMPLETE phase, so no completion claim is made without a load
     * value.
     */
    private fun exertionTitle(day: DailyMetric, coach: AdvancedCoach.Plan): String = when {
        day.strain == null -> "Exertion is not ready"
        coach.phase == AdvancedCoach.Phase.COMPLETE -> "Today's useful dose is complete"
        else -> "Exertion is ${day.strain.roundToInt()}"
    }

    private fun exertionAnswer(day: DailyMetric, coach: AdvancedCoach.Plan): String {
        // A null strain stops here with a refusal, so missing activity is never shown as zero.
        val current = day.strain ?: return "No complete daily load is available yet. Alvovel will not turn missing activity into a zero-effort conclusion."
        // `targetExertion` is an IntRange, rendered by its bounds: 8..12 becomes "Today's target
        // is 8-12."
        val target = coach.targetExertion?.let { "Today's target is ${it.first}-${it.last}." }
            ?: "There is no numerical target until today's plan is complete."
        // Checks only the upper bound. A range like 0..0 counts as no hard minutes, while 0..5 is
        // shown as "0-5 minutes".
        val hard = if (coach.hardMinutes.last > 0) {
            "Keep total hard work to ${coach.hardMinutes.first}-${coach.hardMinutes.last} minutes."
        } else {
            "No hard minutes are planned."
        }
        return "Current Exertion is ${current.roundToInt()}. $target $hard Exertion comes from accumulated cardiovascular demand supported by heart-rate data. Steps and provider active minutes remain movement context; strength demand still needs session RPE or set information."
    }

    /**
     * The first in-range source wins: zone minutes (0 to 2880), then active minutes (0 to 1440),
     * then steps (0 to 200,000). An out-of-range value is skipped and the next source is tried.
     */
    private fun movementTitle(day: DailyMetric): String {
        day.zoneMinutes?.takeIf { it in 0..2880 }?.let { return "Zone Minutes are $it of the 22-minute daily pace" }
        day.activeMinutes?.takeIf { it in 0..1440 }?.let { return "Daily active time is $it minutes" }
        day.steps?.takeIf { it in 0..200_000 }?.let {
            // The grouped format gives 12345 as "12,345".
            return "Daily movement is ${"%,d".format(Locale.US, it)} steps"
        }
        return "Daily movement is not available"
    }

    /**
     * Applies the same range filters as `movementTitle`, so the title and body agree on which
     * values are usable.
     */
    private fun movementAnswer(day: DailyMetric): String {
        val zone = day.zoneMinutes?.takeIf { it in 0..2880 }
        val active = day.activeMinutes?.takeIf { it in 0..1440 }
        val steps = day.steps?.takeIf { it in 0..200_000 }
        if (zone == null && active == null && steps == null) {
            return "No provider-measured Zone Minutes, active minutes or steps are available for this calendar day. Alvovel treats that as missing, not inactivity."
        }
        val facts = buildList {
            // `add` returns a non-null Boolean, so the elvis branch runs only when `zone` is null.
            // Zone and active minutes are never both listed.
            zone?.let { add("$it of 22 Zone Minutes") } ?: active?.let { add("$it active minutes") }
            // Example: zone 15 and 8000 steps give "15 of 22 Zone Minutes and 8,000 steps are
            // recorded…".
            steps?.let { add("${"%,d".format(Locale.US, it)} steps") }
        }
        return "${facts.joinToString(" and ")} are recorded for this calendar day from source ${day.deviceId}. They describe movement context, but do not create cardiovascular Exertion without supporting heart-rate evidence or prove workout intensity."
    }

    private fun trendAnswer(day: DailyMetric, recentDays: List<DailyMetric>): Answer {
        // Uses the same device's days up to and including today, sorted ascending, keeping at most
        // the last seven.
        val series = recentDays
            .filter { it.deviceId == day.deviceId && it.day <= day.day }
            .sortedBy { it.day }
            .takeLast(7)
        // Fewer than three days in the window means no direction is described at all.
        if (series.size < 3) {
            return Answer(
                Intent.TRENDS,
                "A weekly trend is still forming",
                "Alvovel needs at least three complete days from source ${day.deviceId} before describing a direction.",
                Tone.LEARNING,
                listOf("source_lane", "history")
            )
        }
        // Each metric uses only its non-null days, so a metric can drop out through `trend`'s own
        // three-value minimum even when the series is long enough.
        val trends = listOf(
            trend("Recovery", series.mapNotNull { it.recovery }, " points"),
            trend("sleep", series.mapNotNull { it.totalSleepMin }, " min"),
            trend("HRV", series.mapNotNull { it.avgHrv }, " ms"),
            trend("resting HR", series.mapNotNull { it.restingHr }.map(Int::toDouble), " bpm"),
            trend("Exertion", series.mapNotNull { it.strain }, " points")
        ).filterNotNull()
        return Answer(
            Intent.TRENDS,
            "Your same-source ${series.size}-day direction",
            if (trends.isEmpty()) {
                "The history is present but too incomplete for a responsible trend summary."
            } else {
                "${trends.joinToString("; ")}. These are descriptive trends, not diagnoses."
            },
            Tone.NEUTRAL,
            listOf("source_lane", "recent_trend")
        )
    }

    /**
     * Compares the average of the last half with the first half, using integer division. With five
     * values the window is two and the middle value is ignored: [60,62,64,66,70] gives 68 − 61 =
     * 7, so "up 7".
     */
    private fun trend(label: String, values: List<Double>, unit: String = ""): String? {
        if (values.size < 3) return null
        val window = (values.size / 2).coerceAtLeast(1)
        val delta = values.takeLast(window).average() - values.take(window).average()
        // Thresholds are chosen by label text, so these strings must match the labels passed in
        // `trendAnswer`. Every other label uses 3.0.
        val threshold = when (label) { "sleep" -> 15.0; "resting HR" -> 1.5; else -> 3.0 }
        return when {
            // A delta exactly at the threshold counts as a change, not as steady.
            kotlin.math.abs(delta) < threshold -> "$label steady"
            delta > 0 -> "$label up ${delta.roundToInt()}$unit"
            else -> "$label down ${kotlin.math.abs(delta).roundToInt()}$unit"
        }
    }

    private fun journalTitle(context: CoachContext): String = if (context.signals.isEmpty()) {
        "No explicit context is logged today"
    } else {
        "Your check-in is part of the model"
    }

    /**
     * Lists at most the first four logged signals, in the order `context.signals` holds them.
     */
    private fun journalAnswer(context: CoachContext): String {
        if (context.signals.isEmpty()) {
            return "Alvovel treats missing journal entries as unknown and never penalizes you for not logging."
        }
        val labels = context.signals.take(4).joinToString(", ") { signal ->
            when (signal) {
                CoachContext.Signal.SLEEP_DISRUPTION -> "poor sleep conditions"
                CoachContext.Signal.HIGH_STRESS -> "high stress"
                CoachContext.Signal.SICK_SIGNS -> "sick signs"
                CoachContext.Signal.PAIN_OR_INJURY -> "pain or injury"
                CoachContext.Signal.LOW_DRIVE -> "low training energy"
                CoachContext.Signal.UNDER_FUELED -> "under-fueling"
                CoachContext.Signal.HYDRATION_RISK -> "hydration risk"
                CoachContext.Signal.LATE_CAFFEINE -> "late caffeine"
                CoachContext.Signal.ALCOHOL -> "alcohol"
                CoachContext.Signal.LATE_OR_HEAVY_MEAL -> "late or heavy meal"
                CoachContext.Signal.HIGH_SORENESS -> "high soreness"
                CoachContext.Signal.TRAVEL -> "travel"
                CoachContext.Signal.HARD_SESSION -> "hard session"
            }
        }
        return "Explicitly logged: $labels. These observations can explain measured changes and support personal pattern learning, but they do not become diagnoses."
    }

    /**
     * Ranks same-source day-over-day changes by normalised size and reports up to three of them.
     */
    private fun changedAnswer(day: DailyMetric, previous: DailyMetric?): Answer {
        // With no earlier same-device day, nothing is compared.
        if (previous == null) {
            return Answer(
                Intent.CHANGED,
                "A clean comparison is not ready",
                "Alvovel needs a previous complete day from the same wearable calibration lane before describing a change.",
                Tone.LEARNING,
                listOf("source_lane")
            )
        }
        // weight ranks the changes; only the three largest are reported
        class Change(val weight: Double, val text: String, val key: String)
        val changes = mutableListOf<Change>()
        // The weight is the absolute normalised delta, so rises and drops rank alike. The label
        // doubles as the evidence key.
        fun add(label: String, value: Double, text: String) = changes.add(Change(kotlin.math.abs(value), text, label))
        // Needs a change of at least 3 points; weight is delta/5. Example: 62 to 70 gives delta 8,
        // weight 1.6 and "Recovery +8 points".
        paired(day.recovery, previous.recovery)?.takeIf { kotlin.math.abs(it) >= 3.0 }?.let { delta ->
            add("recovery", delta / 5.0, "Recovery ${signed(delta.roundToInt())} points")
        }
        // Needs at least 20 minutes; weight is delta/30. Example: −45 min gives weight 1.5 and
        // "sleep -45 min".
        paired(day.totalSleepMin, previous.totalSleepMin)?.takeIf { kotlin.math.abs(it) >= 20.0 }?.let { delta ->
            add("sleep_duration", delta / 30.0, "sleep ${signedMinutes(delta)}")
        }
        // A percent change relative to yesterday. A zero or negative previous HRV gives null, so
        // there is no division by zero. Example: 40 to 46 ms is +15%.
        val hrvPct = day.avgHrv?.let { today ->
            previous.avgHrv?.takeIf { it > 0.0 }?.let { (today - it) * 100.0 / it }
        }
        // Needs at least 5%; weight is pct/10, so the +15% example weighs 1.5.
        hrvPct?.takeIf { kotlin.math.abs(it) >= 5.0 }?.let { delta ->
            add("hrv", delta / 10.0, "HRV ${signed(delta.roundToInt())}%")
        }
        // Integer bpm difference, null if either day lacks resting HR.
        val resting = day.restingHr?.let { today -> previous.restingHr?.let { today - it } }
        // Needs at least 2 bpm; weight is delta/3.0, so +3 bpm weighs 1.0.
        resting?.takeIf { kotlin.math.abs(it) >= 2 }?.let { delta ->
            add("resting_hr", delta / 3.0, "resting HR ${signed(delta)} bpm")
        }
        // Needs at least 0.7 breaths/min and uses the raw delta as weight.
        paired(day.respRateBpm, previous.respRateBpm)?.takeIf { kotlin.math.abs(it) >= 0.7 }?.let { delta ->
            add("respiration", delta, "respiration ${signedOne(delta)}/min")
        }
        // Needs at least 0.3 °C; weight is delta/0.4, so +0.4 °C weighs 1.0.
        paired(day.skinTempDevC, previous.skinTempDevC)?.takeIf { kotlin.math.abs(it) >= 0.3 }?.let { delta ->
            add("temperature", delta / 0.4, "temperature ${signedOne(delta)}C")
        }
        // Needs at least 2 SpO2 points; weight is delta/2.
        paired(day.spo2Pct, previous.spo2Pct)?.takeIf { kotlin.math.abs(it) >= 2.0 }?.let { delta ->
            add("spo2", delta / 2.0, "SpO2 ${signed(delta.roundToInt())} points")
        }
        // `sortedByDescending` is stable, so equal weights keep the insertion order above.
        val ordered = changes.sortedByDescending { it.weight }
        if (ordered.isEmpty()) {
            return Answer(
                Intent.CHANGED,
                "No large measured change",
                "The available same-source signals are close to yesterday. Alvovel is using the full trend instead of forcing a reason.",
                Tone.NEUTRAL,
                listOf("same_source_comparison")
            )
        }
        // Only the three heaviest changes are reported; the rest are dropped from both the text
        // and the keys.
        val selected = ordered.take(3)
        val body = selected.joinToString("; ") { it.text } + ". These are measured changes, not diagnoses."
        // Tone is read from the formatted text. A rounded Recovery or HRV drop, or a resting-HR
        // rise, among the selected three gives CAUTION.
        val tone = if (selected.any { "Recovery -" in it.text || "HRV -" in it.text || "resting HR +" in it.text }) {
            Tone.CAUTION
        } else {
            Tone.NEUTRAL
        }
        // The evidence keys are the labels of the selected changes only.
        return Answer(Intent.CHANGED, "What changed since yesterday", body, tone, selected.map { it.key })
    }

    private fun trainingAnswer(coach: AdvancedCoach.Plan): String {
        // A null duration range gives the fixed "decided by feel" wording.
        val duration = coach.durationMinutes?.let { "${it.first}-${it.last} minutes" } ?: "duration decided by feel"
        // As in `exertionAnswer`, only the upper bound decides whether hard minutes are mentioned.
        val hard = if (coach.hardMinutes.last > 0) {
            "${coach.hardMinutes.first}-${coach.hardMinutes.last} hard minutes total today"
        } else {
            "no planned hard minutes"
        }
        return "$duration, ${coach.intensity}; $hard. ${coach.checkpoint}"
    }

    /**
     * A closed intensity gate is checked first, so PUSH or TRAIN never override it.
     */
    private fun goFurtherTitle(truth: DailyTruth.State): String = when {
        !truth.intensityAllowed -> "Do not progress intensity yet"
        truth.call == DailyTruth.Call.PUSH -> "The hard block is already open"
        truth.call == DailyTruth.Call.TRAIN -> "One quality block fits"
        else -> "Earn progression in the warm-up"
    }

    /**
     * The text depends only on the intensity gate; the plan argument does not change it.
     */
    private fun goFurtherAnswer(truth: DailyTruth.State, coach: AdvancedCoach.Plan): String =
        if (!truth.intensityAllowed) {
            "Today's evidence keeps hard work closed. Reassess tomorrow, or stop sooner if symptoms, pain, breathing, or normal pace feel wrong."
        } else {
            "Use the first 10 easy minutes as a check. Continue only if heart rate, breathing, form, and perceived effort behave normally; stay below today's hard-minute and Exertion limits."
        }

    private fun tomorrowAnswer(
        truth: DailyTruth.State,
        context: CoachContext,
        finding: PersonalPatternEngine.Finding?
    ): String {
        // The first matching signal wins, so at most one personal sentence is produced. Sickness
        // and pain outrank habit signals, and the pattern finding is used only when no listed
        // signal is logged.
        val personal = when {
            context.has(CoachContext.Signal.SICK_SIGNS) -> "Do not test training progression while symptoms remain."
            context.has(CoachContext.Signal.PAIN_OR_INJURY) -> "Keep the painful area unloaded and record whether comfortable movement changes."
            context.has(CoachContext.Signal.LATE_CAFFEINE) -> "An earlier caffeine cutoff would create a cleaner next-night comparison."
            context.has(CoachContext.Signal.ALCOHOL) -> "An alcohol-free comparison night would make tomorrow easier to interpret."
            context.has(CoachContext.Signal.LATE_OR_HEAVY_MEAL) -> "An earlier final meal would create a cleaner sleep comparison."
            context.has(CoachContext.Signal.HIGH_STRESS) -> "Repeat the check-in tomorrow so Alvovel can separate life load from training load."
            finding != null -> "Keep ${finding.exposure.label.lowercase(Locale.US)} logged consistently so Alvovel can retest the association."
            else -> null
        }
        // Nulls are dropped and an identical duplicate is removed. If both are null the result is
        // empty text.
        return listOfNotNull(truth.improveTomorrow, personal).distinct().joinToString(" ")
    }

    /**
     * A sleep-related limiter outranks the score; otherwise 80 and above counts as supporting.
     */
    private fun sleepTitle(score: Double?, truth: DailyTruth.State): String = when {
        truth.limiter in setOf(DailyTruth.Limiter.SLEEP_DEBT, DailyTruth.Limiter.SLEEP_PRESSURE) -> "Sleep is influencing today's plan"
        score == null -> "Sleep evidence is incomplete"
        score >= 80.0 -> "Sleep supported the day"
        else -> "Sleep was mixed"
    }

    private fun sleepAnswer(day: DailyMetric, score: Double?, truth: DailyTruth.State): String {
        val parts = mutableListOf<String>()
        score?.let { parts += "Sleep ${it.roundToInt()}" }
        // Minutes are shown as hours with one decimal: 450 becomes "7.5 hours asleep".
        day.totalSleepMin?.let { parts += "${formatOne(it / 60.0)} hours asleep" }
        // Accepts efficiency either as a fraction or as a percent. Values up to 1.0 are scaled, so
        // 0.91 and 91 both print "91%".
        day.efficiency?.let { parts += "${(if (it <= 1.0) it * 100.0 else it).roundToInt()}% efficiency" }
        day.remMin?.let { parts += "${it.roundToInt()} REM minutes" }
        day.deepMin?.let { parts += "${it.roundToInt()} deep minutes" }
        // Sleep debt is mentioned only from 15 minutes upward.
        truth.sleep.debtMinutes?.takeIf { it >= 15.0 }?.let { parts += "${it.roundToInt()} minutes below current need" }
        // Reached only when none of the optional parts were present.
        if (parts.isEmpty()) return "No complete sleep result is available, so Alvovel will not invent a sleep explanation."
        return parts.joinToString("; ") + ". Stage estimates are interpreted as same-device trends, not clinical measurements."
    }

    /**
     * Priority order: fuelling and hydration come before the exposures being tracked for tonight.
     */
    private fun nutritionTitle(context: CoachContext): String = when {
        context.has(CoachContext.Signal.UNDER_FUELED) -> "Under-fueling was explicitly logged"
        context.has(CoachContext.Signal.HYDRATION_RISK) -> "Hydration risk was explicitly logged"
        context.has(CoachContext.Signal.LATE_CAFFEINE) -> "Late caffeine is part of tonight's context"
        context.has(CoachContext.Signal.ALCOHOL) -> "Alcohol is part of tonight's context"
        context.has(CoachContext.Signal.LATE_OR_HEAVY_MEAL) -> "Meal timing is part of tonight's context"
        else -> "Nutrition is optional context"
    }

    /**
     * Uses the same signal priority as `nutritionTitle`, so title and body describe the same
     * signal.
     */
    private fun nutritionAnswer(context: CoachContext): String = when {
        context.has(CoachContext.Signal.UNDER_FUELED) -> "Fuel normally before intensity. Alvovel uses this because you reported it, not because a partial food log looked low."
        context.has(CoachContext.Signal.HYDRATION_RISK) -> "Replace fluids normally and use symptoms, heat, sweat, body-mass change, and heart-rate drift before calling dehydration."
        context.has(CoachContext.Signal.LATE_CAFFEINE) -> "The exposure is saved. Alvovel will compare the next complete sleep with explicitly caffeine-free nights before claiming a personal pattern."
        context.has(CoachContext.Signal.ALCOHOL) -> "The exposure is saved. Alvovel will compare sleep, HRV, and resting heart rate with explicitly alcohol-free nights."
        context.has(CoachContext.Signal.LATE_OR_HEAVY_MEAL) -> "The timing exposure is saved. Alvovel will compare overnight heart rate, efficiency, and wake time with earlier-meal nights."
        else -> "Nothing is inferred from an empty or partial log. Nutrition changes coaching only when explicitly reported or supported by repeated personal evidence."
    }

    /**
     * Fuelling and hydration risks give CAUTION, tracked exposures give NEUTRAL, and no relevant
     * signal gives LEARNING.
     */
    private fun nutritionTone(context: CoachContext): Tone = when {
        context.has(CoachContext.Signal.UNDER_FUELED) || context.has(CoachContext.Signal.HYDRATION_RISK) -> Tone.CAUTION
        context.signals.any {
            it == CoachContext.Signal.LATE_CAFFEINE ||
                it == CoachContext.Signal.ALCOHOL ||
                it == CoachContext.Signal.LATE_OR_HEAVY_MEAL
        } -> Tone.NEUTRAL
        else -> Tone.LEARNING
    }

    private fun patternAnswer(finding: PersonalPatternEngine.Finding?): String {
        if (finding == null) {
            // Returned whenever no finding is available; the text states the sample counts needed.
            return "Alvovel needs at least four exposed and six explicitly unexposed same-source nights before showing an observational link. Missing logs never count as controls."
        }
        val effect = finding.effectText()
        // The confidence enum name is lowercased into the sentence, for example "moderate
        // observational evidence" if such a constant exists.
        return "${finding.exposure.label}: $effect across ${finding.exposedDays} exposed and ${finding.comparisonDays} explicitly unexposed nights. ${finding.confidence.name.lowercase(Locale.US)} observational evidence; not proof of cause."
    }

    private fun confidenceTitle(confidence: AdvancedCoach.Confidence): String = when (confidence) {
        AdvancedCoach.Confidence.PERSONALIZED -> "Personalized to this source lane"
        AdvancedCoach.Confidence.ESTIMATED -> "Useful, with estimated limits"
        AdvancedCoach.Confidence.CALIBRATING -> "Still calibrating"
    }

    private fun confidenceAnswer(
        day: DailyMetric,
        coach: AdvancedCoach.Plan,
        capacity: CapacityModel.State?,
        patterns: PersonalPatternEngine.State
    ): String {
        // Counts non-null values among eight core fields, so the reported figure ranges from 0 to
        // 8.
        val coverage = listOf(
            day.recovery, day.strain, day.totalSleepMin, day.avgHrv,
            day.restingHr, day.respRateBpm, day.skinTempDevC, day.spo2Pct
        ).count { it != null }
        // Splits findings into currently eligible ones and the rest. Active links are reported
        // whenever any exist; otherwise the historical count is shown.
        val active = patterns.findings.count { it.activeEligible }
        val historical = patterns.findings.size - active
        val patternSummary = when {
            // Singular and plural wording is chosen from the count: 1 gives "link is", 2 gives
            // "links are".
            active > 0 -> "$active current personal behavior link${if (active == 1) " is" else "s are"} available."
            historical > 0 ->
                "$historical older or unstable behavior link${if (historical == 1) " is" else "s are"} retained for history but withheld from current advice."
            else -> "Personal behavior links are still forming."
        }
        // Capacity confidence is lowercased, or "unavailable" when capacity is null.
        return "${coach.confidence.name.lowercase(Locale.US)} plan from source ${day.deviceId}; $coverage of 8 core daily evidence fields are present. Capacity is ${capacity?.confidence?.name?.lowercase(Locale.US) ?: "unavailable"}. $patternSummary"
    }

    /**
     * Exhaustive mapping from the day's call; PUSH and TRAIN share POSITIVE.
     */
    private fun toneFor(call: DailyTruth.Call): Tone = when (call) {
        DailyTruth.Call.PUSH, DailyTruth.Call.TRAIN -> Tone.POSITIVE
        DailyTruth.Call.EASY -> Tone.CAUTION
        DailyTruth.Call.REST -> Tone.PROTECT
        DailyTruth.Call.MAINTAIN -> Tone.NEUTRAL
        DailyTruth.Call.CALIBRATING -> Tone.LEARNING
    }

    /**
     * Returns today minus yesterday only when both values are present and finite; otherwise null,
     * so that metric is skipped.
     */
    private fun paired(current: Double?, previous: Double?): Double? =
        if (current == null || previous == null || current.isNaN() || previous.isNaN() || current.isInfinite() || previous.isInfinite()) null else current - previous

    /**
     * Positive values get "+". Zero prints "0" and negatives keep their own minus.
     */
    private fun signed(value: Int): String = if (value > 0) "+$value" else value.toString()
    /**
     * Zero is shown with "+". The value −45.4 renders as "-45 min".
     */
    private fun signedMinutes(value: Double): String = "${if (value >= 0.0) "+" else ""}${value.roundToInt()} min"
    /**
     * An explicit sign appears only for positive values: 0.34 gives "+0.3" and −0.34 gives "-0.3".
     */
    private fun signedOne(value: Double): String = String.format(Locale.US, if (value > 0.0) "%+.1f" else "%.1f", value)
    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale is.
     */
    private fun formatOne(value: Double): String = String.format(Locale.US, "%.1f", value)
}
