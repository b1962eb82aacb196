/*
 * Builds the day's ranked list of short coaching messages and tags each one with the app screens
 * it belongs on. compose turns the day's metrics, the daily call and limiter, the coach plan,
 * capacity, body-watch and sleep inputs into four fixed messages (action, body, sleep, next) plus
 * an optional context message and an optional personal-pattern message. enrich can later merge
 * audited body-intelligence insights into that result. Both functions drop entries whose title and
 * body repeat, then sort by descending priority and break ties by Kind order. State serves the top
 * message as primary and filters by screen. The object keeps no mutable state, so each call builds
 * fresh lists.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import kotlin.math.roundToInt

object AlvovelIntelligence {
    enum class Tone { POSITIVE, NEUTRAL, CAUTION, PROTECT, LEARNING }
    /**
     * The declaration order is the tie-breaker when priorities are equal: ACTION sorts before BODY
     * and so on, with NEXT last.
     */
    enum class Kind { ACTION, BODY, SLEEP, CONTEXT, PATTERN, NEXT }
    enum class Surface { TODAY, SIGNALS, EFFORT, SLEEP, LONGEVITY, JOURNAL, NUTRITION }
    /**
     * A higher priority sorts earlier. The id is not used when removing duplicates; only title and
     * body are compared.
     */
    data class Message(val id: String, val kind: Kind, val title: String, val body: String, val tone: Tone, val priority: Int, val surfaces: Set<Surface>)
    /**
     * primary throws if messages is empty. compose always adds at least four messages, so its
     * result is never empty. forSurface keeps the sorted order, so the TODAY cap of five keeps the
     * five highest-ranked rows. Other screens get every matching row.
     */
    data class State(val messages: List<Message>) { val primary: Message get() = messages.first(); fun forSurface(surface: Surface): List<Message> { val rows = messages.filter { surface in it.surfaces }; return if (surface == Surface.TODAY) rows.take(5) else rows } }

    /**
     * capacity may be null, and the context and pattern inputs default to their empty values. The
     * only effect of an empty input is that the optional messages are skipped.
     */
    fun compose(
        day: DailyMetric,
        truth: DailyTruth.State,
        coach: AdvancedCoach.Plan,
        capacity: CapacityModel.State?,
        bodyWatch: BodyWatch.State,
        sleepScore: Double?,
        coachContext: CoachContext = CoachContext.EMPTY,
        personalPatterns: PersonalPatternEngine.State = PersonalPatternEngine.State.EMPTY
    ): State {
        // Priorities are fixed per message: action 100, body 95 or 70, sleep 92 or 60, context 96,
        // 90 or 89, pattern 88, next 55. distinctBy keeps the first copy of a title and body pair,
        // so earlier adds win. Example: action 100, context 90, pattern 88, body 70, sleep 60,
        // next 55 makes six messages, and every one of them includes TODAY. The TODAY cap of five
        // then drops next.
        val messages = buildList {
            add(actionMessage(truth, coach))
            add(bodyMessage(day, truth, bodyWatch))
            add(sleepMessage(truth, capacity, sleepScore))
            // Both optional builders return null when they have nothing to say, and let(::add)
            // skips the null.
            contextMessage(coachContext)?.let(::add)
            personalPatternMessage(personalPatterns)?.let(::add)
            add(nextMessage(truth, coach))
        }.distinctBy { it.title to it.body }.sortedWith(compareByDescending<Message> { it.priority }.thenBy { it.kind.ordinal })
        return State(messages)
    }

    /**
     * enrich returns the base list, unchanged or with extra insights, so the caller must pass a
     * State already built by compose.
     */
    fun enrich(base: State, foundation: BodyIntelligenceEngine.State): State {
        // An empty foundation, or one whose audit did not pass, leaves the base messages untouched
        // and returns the same instance.
        if (foundation == BodyIntelligenceEngine.State.EMPTY || !foundation.auditPassed) return base
        // Each insight is copied field by field, with its id prefixed so it cannot clash with the
        // fixed ids. Base messages come first in the merge, so an insight with the same title and
        // body as a base message is dropped.
        val extra = foundation.insights.map {
            Message("body_intelligence:${it.id}", it.kind, it.title, it.body, it.tone, it.priority, it.surfaces)
        }
        // The merged list is re-sorted by the same rule as compose, so a high-priority insight can
        // displace a fixed message from the five TODAY slots.
        return State((base.messages + extra).distinctBy { it.title to it.body }.sortedWith(compareByDescending<Message> { it.priority }.thenBy { it.kind.ordinal }))
    }

    /**
     * Only one context message is produced, even when several signals are present; the first
     * signal found in CONTEXT_PRIORITY wins.
     */
    private fun contextMessage(context: CoachContext): Message? {
        val signal = CONTEXT_PRIORITY.firstOrNull(context::has)
        if (signal == null) {
            // The subjective-load fallback is used only when no listed signal is present. A null
            // load counts as 0 and gives no message. A load of 70 passes the 65 threshold and
            // yields the priority-89 message.
            if ((context.subjectiveLoadPct ?: 0.0) < 65.0) return null
            return Message(
                "context_subjective_load", Kind.CONTEXT,
                "Your check-in shows higher load",
                "Your answered check-in dimensions suggest higher subjective fatigue. Alvovel keeps this separate from measured vitals and will compare both before learning from it.",
                Tone.CAUTION, 89,
                setOf(Surface.TODAY, Surface.SIGNALS, Surface.EFFORT, Surface.JOURNAL)
            )
        }
        // Each branch supplies the title, body, tone and screens; priority and id are set below,
        // after this when.
        val copy = when (signal) {
            CoachContext.Signal.SICK_SIGNS -> ContextCopy("Symptoms change today's plan", "You logged sick signs. Keep training gentle and use measured vitals plus how you feel; Alvovel cannot diagnose illness.", Tone.PROTECT, setOf(Surface.TODAY, Surface.SIGNALS, Surface.EFFORT, Surface.JOURNAL))
            CoachContext.Signal.PAIN_OR_INJURY -> ContextCopy("Pain changes today's plan", "Pain is logged. Avoid loading that area and use comfortable movement only; Alvovel cannot identify an injury.", Tone.PROTECT, setOf(Surface.TODAY, Surface.SIGNALS, Surface.EFFORT, Surface.JOURNAL))
            CoachContext.Signal.UNDER_FUELED -> ContextCopy("Fuel before intensity", "Under-fueling is logged. Use a normal meal and fluids before hard work; an incomplete food log alone never triggers this.", Tone.CAUTION, setOf(Surface.TODAY, Surface.EFFORT, Surface.JOURNAL, Surface.NUTRITION))
            CoachContext.Signal.HYDRATION_RISK -> ContextCopy("Hydration needs attention", "Hydration risk is logged. Replace fluids normally and watch heat, heart-rate drift, and symptoms before adding intensity.", Tone.CAUTION, setOf(Surface.TODAY, Surface.SIGNALS, Surface.EFFORT, Surface.JOURNAL, Surface.NUTRITION))
            CoachContext.Signal.HIGH_STRESS -> ContextCopy("Reported stress counts today", "You reported high stress. Alvovel treats that as subjective context and compares it with reaction time, sleep, and measured morning signals.", Tone.CAUTION, setOf(Surface.TODAY, Surface.SIGNALS, Surface.SLEEP, Surface.LONGEVITY, Surface.JOURNAL))
            CoachContext.Signal.HIGH_SORENESS -> ContextCopy("Soreness changes exercise choice", "High soreness is logged. Keep painful or heavily fatigued muscles away from hard loading until movement feels normal.", Tone.CAUTION, setOf(Surface.TODAY, Surface.SIGNALS, Surface.EFFORT, Surface.JOURNAL))
            CoachContext.Signal.LOW_DRIVE -> ContextCopy("Low drive is useful context", "Low drive is logged. Alvovel will compare it with sleep, life stress, reaction time, and workout response before learning from it.", Tone.NEUTRAL, setOf(Surface.TODAY, Surface.SIGNALS, Surface.EFFORT, Surface.JOURNAL))
            CoachContext.Signal.SLEEP_DISRUPTION -> ContextCopy("Sleep disruption is logged", "Alvovel will compare your report with measured sleep duration, efficiency, stages, HRV, and resting heart rate.", Tone.CAUTION, setOf(Surface.TODAY, Surface.SLEEP, Surface.JOURNAL))
            CoachContext.Signal.LATE_CAFFEINE -> ContextCopy("Late caffeine is logged", "Alvovel will compare tonight's duration, efficiency, REM, HRV, and resting heart rate with your explicitly caffeine-free nights.", Tone.CAUTION, setOf(Surface.TODAY, Surface.SLEEP, Surface.LONGEVITY, Surface.JOURNAL, Surface.NUTRITION))
            CoachContext.Signal.ALCOHOL -> ContextCopy("Alcohol is logged", "Alvovel will compare tonight's sleep, HRV, and resting heart rate with your explicitly alcohol-free nights.", Tone.CAUTION, setOf(Surface.TODAY, Surface.SLEEP, Surface.LONGEVITY, Surface.JOURNAL, Surface.NUTRITION))
            CoachContext.Signal.LATE_OR_HEAVY_MEAL -> ContextCopy("Meal timing is logged", "Alvovel will compare overnight heart rate, sleep efficiency, and wake time with your earlier-meal nights.", Tone.NEUTRAL, setOf(Surface.TODAY, Surface.SLEEP, Surface.LONGEVITY, Surface.JOURNAL, Surface.NUTRITION))
            CoachContext.Signal.TRAVEL -> ContextCopy("Travel changes the comparison", "Travel is logged. Alvovel will separate schedule disruption from training response before learning from this day.", Tone.NEUTRAL, setOf(Surface.TODAY, Surface.SLEEP, Surface.LONGEVITY, Surface.JOURNAL))
            CoachContext.Signal.HARD_SESSION -> ContextCopy("Recent work needs a response", "A hard session is logged. Alvovel will use the next complete sleep, morning signals, soreness, and performance response before progressing load.", Tone.CAUTION, setOf(Surface.TODAY, Surface.SIGNALS, Surface.EFFORT, Surface.LONGEVITY, Surface.JOURNAL))
        }
        // The id comes from the signal name, for example context_sick_signs. Sick signs and pain
        // get 96, which ranks them above a limiting body message (95) and a limiting sleep message
        // (92). Every other signal gets 90.
        return Message("context_${signal.name.lowercase()}", Kind.CONTEXT, copy.title, copy.body, copy.tone, if (signal == CoachContext.Signal.SICK_SIGNS || signal == CoachContext.Signal.PAIN_OR_INJURY) 96 else 90, copy.surfaces)
    }

    /**
     * Both a relevant finding and its timing are required; if either is null, no message is built.
     */
    private fun personalPatternMessage(patterns: PersonalPatternEngine.State): Message? {
        val finding = patterns.relevantFinding ?: return null
        val timing = patterns.relevantTiming ?: return null
        val exposure = finding.exposure.label
        // Any timing other than TODAY is worded as yesterday.
        val current = if (timing == PersonalPatternEngine.Timing.TODAY) "$exposure is logged" else "$exposure was logged yesterday"
        // exposedDays is the count of logged nights in the sentence. The effect wording comes from
        // effectText on the finding.
        val body = "$current. Across ${finding.exposedDays} logged nights, next-morning ${finding.effectText()}. Association only; Alvovel will keep testing."
        // Only STRONG confidence gets the exposure-specific title, which uses the lower-cased
        // label. Every other confidence gets the generic forming title.
        val title = if (finding.confidence == PersonalPatternEngine.Confidence.STRONG) "Your ${exposure.lowercase()} pattern repeated" else "A personal pattern is forming"
        // Tone is CAUTION only when the finding's direction is HURT; every other direction reads
        // as POSITIVE.
        return Message(
            id = "pattern_${finding.exposure.name.lowercase()}",
            kind = Kind.PATTERN,
            title = title,
            body = body,
            tone = if (finding.direction == PersonalPatternEngine.Direction.HURT) Tone.CAUTION else Tone.POSITIVE,
            priority = 88,
            surfaces = patternSurfaces(finding.exposure)
        )
    }

    /**
     * The when has no else branch, so a new exposure value needs a branch here for the expression
     * to compile. Every set includes TODAY.
     */
    private fun patternSurfaces(exposure: PersonalPatternEngine.Exposure): Set<Surface> = when (exposure) {
        PersonalPatternEngine.Exposure.HARD_SESSION, PersonalPatternEngine.Exposure.HIGH_SORENESS ->
            setOf(Surface.TODAY, Surface.SIGNALS, Surface.EFFORT, Surface.JOURNAL)
        PersonalPatternEngine.Exposure.LATE_CAFFEINE, PersonalPatternEngine.Exposure.ALCOHOL,
        PersonalPatternEngine.Exposure.LATE_MEAL, PersonalPatternEngine.Exposure.HEAVY_MEAL,
        PersonalPatternEngine.Exposure.LATE_HIGH_SUGAR ->
            setOf(Surface.TODAY, Surface.SLEEP, Surface.LONGEVITY, Surface.JOURNAL, Surface.NUTRITION)
        PersonalPatternEngine.Exposure.HIGH_STRESS ->
            setOf(Surface.TODAY, Surface.SIGNALS, Surface.SLEEP, Surface.LONGEVITY, Surface.JOURNAL)
        PersonalPatternEngine.Exposure.GOOD_HYDRATION ->
            setOf(Surface.TODAY, Surface.EFFORT, Surface.LONGEVITY, Surface.JOURNAL, Surface.NUTRITION)
        PersonalPatternEngine.Exposure.UNDER_FUELED ->
            setOf(Surface.TODAY, Surface.EFFORT, Surface.JOURNAL, Surface.NUTRITION)
        PersonalPatternEngine.Exposure.LATE_WORKOUT ->
            setOf(Surface.TODAY, Surface.EFFORT, Surface.SLEEP, Surface.LONGEVITY)
        PersonalPatternEngine.Exposure.HIGH_SODIUM_DAY, PersonalPatternEngine.Exposure.LOW_FIBER_DAY ->
            setOf(Surface.TODAY, Surface.LONGEVITY, Surface.JOURNAL, Surface.NUTRITION)
    }

    /**
     * This holds the per-signal wording that contextMessage copies into a Message.
     */
    private data class ContextCopy(val title: String, val body: String, val tone: Tone, val surfaces: Set<Surface>)

    /**
     * List order decides which signal wins when several are logged; health signals come first and
     * HARD_SESSION last. ALCOHOL is checked before LATE_CAFFEINE, even though the copy table lists
     * them the other way round.
     */
    private val CONTEXT_PRIORITY = listOf(
        CoachContext.Signal.SICK_SIGNS, CoachContext.Signal.PAIN_OR_INJURY,
        CoachContext.Signal.UNDER_FUELED, CoachContext.Signal.HYDRATION_RISK,
        CoachContext.Signal.HIGH_STRESS, CoachContext.Signal.HIGH_SORENESS,
        CoachContext.Signal.LOW_DRIVE, CoachContext.Signal.SLEEP_DISRUPTION,
        CoachContext.Signal.ALCOHOL, CoachContext.Signal.LATE_CAFFEINE,
        CoachContext.Signal.LATE_OR_HEAVY_MEAL, CoachContext.Signal.TRAVEL,
        CoachContext.Signal.HARD_SESSION
    )

    /**
     * The title and body follow the coach phase. Only PLAN looks at the full daily call, and
     * RECOVERY checks only for REST. The tone always follows the call, so a COMPLETE phase on a
     * PUSH day is still POSITIVE.
     */
    private fun actionMessage(truth: DailyTruth.State, coach: AdvancedCoach.Plan): Message {
        val title = when (coach.phase) {
            AdvancedCoach.Phase.ACTIVE -> "Stay inside today's range"
            AdvancedCoach.Phase.COMPLETE -> "Today's training is complete"
            AdvancedCoach.Phase.EVENING -> "Protect bedtime now"
            AdvancedCoach.Phase.RECOVERY -> if (truth.call == DailyTruth.Call.REST) "Make today restorative" else "Keep movement easy today"
            AdvancedCoach.Phase.CALIBRATING -> "Alvovel is learning today"
            AdvancedCoach.Phase.PLAN -> when (truth.call) {
                DailyTruth.Call.PUSH -> "A hard session fits today"
                DailyTruth.Call.TRAIN -> "Train with purpose today"
                DailyTruth.Call.MAINTAIN -> "Train steady today"
                DailyTruth.Call.EASY -> "Go easy today"
                DailyTruth.Call.REST -> "Make today restorative"
                DailyTruth.Call.CALIBRATING -> "Alvovel is learning today"
            }
        }
        val body = when (coach.phase) {
            AdvancedCoach.Phase.ACTIVE -> "Stay controlled and stop hard work at the planned limit."
            AdvancedCoach.Phase.COMPLETE -> "The useful dose is done. Keep anything else easy."
            AdvancedCoach.Phase.EVENING -> "Skip late intensity. Give tonight's sleep a clear runway."
            // These two RECOVERY texts match the EASY and REST wording in sessionInPlainLanguage,
            // so the same guidance reads the same in either phase.
            AdvancedCoach.Phase.RECOVERY -> if (truth.call == DailyTruth.Call.REST) "Rest, or take a gentle walk for up to 25 minutes." else "Use 20-40 minutes of easy movement at a conversational pace."
            AdvancedCoach.Phase.CALIBRATING -> "Keep normal movement logged. Alvovel will coach once today's model is complete."
            AdvancedCoach.Phase.PLAN -> sessionInPlainLanguage(truth.call, coach)
        }
        /**
         * The action message always has priority 100 and heads every list compose builds.
         */
        return Message("action", Kind.ACTION, title, body, toneFor(truth.call), 100, setOf(Surface.TODAY, Surface.EFFORT))
    }

    /**
     * The body message counts as limiting only when the daily limiter is BODY_SIGNALS; that raises
     * its priority from 70 to 95.
     */
    private fun bodyMessage(day: DailyMetric, truth: DailyTruth.State, bodyWatch: BodyWatch.State): Message {
        val limiting = truth.limiter == DailyTruth.Limiter.BODY_SIGNALS
        val title = when {
            bodyWatch.pattern == BodyWatch.Pattern.CALIBRATING -> "Body baseline is still forming"
            bodyWatch.pattern == BodyWatch.Pattern.CLEAR -> "Body signals look steady"
            else -> bodyWatch.title
        }
        // CALIBRATING and CLEAR are checked before limiting, so they keep their fixed text even
        // when the limiter is body signals. Otherwise a limiting day shows truth.why via
        // limiterReason.
        val body = when {
            bodyWatch.pattern == BodyWatch.Pattern.CALIBRATING -> "More complete nights will make changes easier to trust."
            bodyWatch.pattern == BodyWatch.Pattern.CLEAR -> "No corroborated vital pattern is limiting today's plan."
            limiting -> limiterReason(truth, day)
            else -> "This is worth watching, but it does not overrule today's plan."
        }
        // An ELEVATED level is checked first and gives PROTECT regardless of the pattern.
        val tone = when {
            bodyWatch.level == BodyWatch.Level.ELEVATED -> Tone.PROTECT
            bodyWatch.pattern == BodyWatch.Pattern.CLEAR -> Tone.POSITIVE
            bodyWatch.pattern == BodyWatch.Pattern.CALIBRATING -> Tone.LEARNING
            else -> Tone.CAUTION
        }
        return Message("body", Kind.BODY, title, body, tone, if (limiting) 95 else 70, setOf(Surface.TODAY, Surface.SIGNALS))
    }

    /**
     * The title, body and tone are chosen independently. A score of 85 with 70 minutes of debt
     * gives the title "Sleep supported today" with the debt text in the body.
     */
    private fun sleepMessage(truth: DailyTruth.State, capacity: CapacityModel.State?, sleepScore: Double?): Message {
        val debt = truth.sleep.debtMinutes
        // Both sleep limiters count as limiting. That forces the limiting title and CAUTION tone
        // and raises priority from 60 to 92.
        val limiting = truth.limiter in setOf(DailyTruth.Limiter.SLEEP_DEBT, DailyTruth.Limiter.SLEEP_PRESSURE)
        val title = when {
            limiting -> "Sleep is limiting today"
            sleepScore != null && sleepScore >= 80 -> "Sleep supported today"
            sleepScore != null -> "Sleep was mixed"
            else -> "Sleep is still settling"
        }
        // The branches are checked in order: debt of at least 60 minutes, then at least 16 hours
        // awake (a null capacity counts as 0), then the score. Example: a debt of 74.6 rounds to
        // "about 75 minutes".
        val body = when {
            debt != null && debt >= 60 -> "You are about ${debt.roundToInt()} minutes below your current sleep need. Protect bedtime tonight."
            (capacity?.hoursAwake ?: 0.0) >= 16 -> "You have been awake a long time. Skip late intensity and wind down."
            sleepScore != null && sleepScore >= 80 -> "The night gave you a strong base. Keep your usual sleep timing tonight."
            sleepScore != null -> "The night was not perfect, but the full body model decides today's training."
            else -> "Alvovel needs a complete night before making a sleep-specific call."
        }
        // limiting outranks the score. A null score reads as LEARNING, and 80 or above reads as
        // POSITIVE.
        val tone = when {
            limiting -> Tone.CAUTION
            sleepScore == null -> Tone.LEARNING
            sleepScore >= 80 -> Tone.POSITIVE
            else -> Tone.NEUTRAL
        }
        return Message("sleep", Kind.SLEEP, title, body, tone, if (limiting) 92 else 60, setOf(Surface.TODAY, Surface.SLEEP))
    }

    /**
     * At priority 55, this message ranks last unless another message has an equal or lower
     * priority. A sixth TODAY message therefore pushes it out.
     */
    private fun nextMessage(truth: DailyTruth.State, coach: AdvancedCoach.Plan): Message {
        val body = when (coach.phase) {
            AdvancedCoach.Phase.ACTIVE -> "Recheck when you reach today's lower Exertion target."
            AdvancedCoach.Phase.COMPLETE -> "Check tomorrow's morning model before adding another hard session."
            AdvancedCoach.Phase.EVENING -> "The next useful move is a consistent bedtime."
            AdvancedCoach.Phase.RECOVERY -> "Check how you feel after 10 easy minutes. Stopping is allowed."
            AdvancedCoach.Phase.CALIBRATING -> "The next complete overnight model will sharpen the plan."
            AdvancedCoach.Phase.PLAN -> "Warm up for 10 easy minutes. Continue only if breathing and effort feel normal."
        }
        // Tone is CAUTION only on EASY or REST days, whatever the phase.
        return Message("next", Kind.NEXT, "Next checkpoint", body,
            if (truth.call in setOf(DailyTruth.Call.EASY, DailyTruth.Call.REST)) Tone.CAUTION else Tone.NEUTRAL, 55,
            setOf(Surface.TODAY, Surface.EFFORT, Surface.LONGEVITY))
    }

    /**
     * durationMinutes may be null. In that case each training call falls back to its own default
     * range, so PUSH shows 45-70 minutes. hardMinutes is not nullable, and only PUSH uses it.
     * Example: a null duration and hard minutes of 10 to 20 give "Train 45-70 minutes. Keep hard
     * work to 10-20 minutes."
     */
    private fun sessionInPlainLanguage(call: DailyTruth.Call, coach: AdvancedCoach.Plan): String {
        val minutes = coach.durationMinutes
        return when (call) {
            DailyTruth.Call.PUSH -> "Train ${minutes?.first ?: 45}-${minutes?.last ?: 70} minutes. Keep hard work to ${coach.hardMinutes.first}-${coach.hardMinutes.last} minutes."
            DailyTruth.Call.TRAIN -> "Train ${minutes?.first ?: 40}-${minutes?.last ?: 65} minutes. Keep hard work controlled."
            DailyTruth.Call.MAINTAIN -> "Train ${minutes?.first ?: 30}-${minutes?.last ?: 50} minutes at a steady, repeatable pace."
            DailyTruth.Call.EASY -> "Use 20-40 minutes of easy movement at a conversational pace."
            DailyTruth.Call.REST -> "Rest, or take a gentle walk for up to 25 minutes."
            DailyTruth.Call.CALIBRATING -> "Keep normal movement logged while Alvovel learns today."
        }
    }

    /**
     * BODY_SIGNALS passes the daily explanation through unchanged; every other limiter maps to
     * fixed text. For LOW_CAPACITY, a recovery of 41.6 gives "Capacity is limited after Recovery
     * 42.", while a null recovery gives "Capacity is limited.".
     */
    private fun limiterReason(truth: DailyTruth.State, day: DailyMetric): String = when (truth.limiter) {
        DailyTruth.Limiter.BODY_SIGNALS -> truth.why
        DailyTruth.Limiter.CALIBRATING -> "Today's body model is not complete yet."
        DailyTruth.Limiter.LOW_CAPACITY -> "Capacity ${day.recovery?.let { "is limited after Recovery ${it.roundToInt()}" } ?: "is limited"}."
        DailyTruth.Limiter.SLEEP_DEBT -> "Sleep is the strongest limit today."
        DailyTruth.Limiter.SLEEP_PRESSURE -> "Long wake time is making late intensity less useful."
        DailyTruth.Limiter.TRAINING_FATIGUE -> "Recent work and body response both support a lighter day."
        DailyTruth.Limiter.LOAD_SPIKE -> "Recent training is above your usual load."
        DailyTruth.Limiter.LOW_VARIETY -> "Recent training has had too little easy-hard contrast."
        DailyTruth.Limiter.USER_CONTEXT -> "Your check-in adds a real limit that the wearable cannot dismiss."
        DailyTruth.Limiter.NONE -> "Recovery and Sleep support today's plan."
    }

    /**
     * This gives the action message its tone: the two training calls read as POSITIVE, and REST
     * reads as PROTECT.
     */
    private fun toneFor(call: DailyTruth.Call): Tone = when (call) {
        DailyTruth.Call.PUSH, DailyTruth.Call.TRAIN -> Tone.POSITIVE
        DailyTruth.Call.MAINTAIN -> Tone.NEUTRAL
        DailyTruth.Call.EASY -> Tone.CAUTION
        DailyTruth.Call.REST -> Tone.PROTECT
        DailyTruth.Call.CALIBRATING -> Tone.LEARNING
    }
}
