/*
 * Builds one day's training plan from a readiness call, an optional capacity state, the day's
 * metrics and heart-rate settings. prescribe returns a fixed baseline plan when the call is
 * calibrating or no day metrics exist. Otherwise it derives duration, hard minutes, intensity text
 * and an Exertion target from the call and goal, then picks a phase from current exertion, time
 * awake and logged sessions. The phase drives the title, checkpoint and displayed summary, while
 * buildSummary's execution text ignores phase. The object keeps no state, and every helper works
 * only from its arguments.
 */
package app.alvovel.analytics

import app.alvovel.analytics.DailyTruth.Call
import app.alvovel.data.DailyMetric
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * AdvancedCoach prescribes a day's training plan and adapts it to the
 * current phase of the day.
 */
object AdvancedCoach {
    /**
     * Only STRENGTH is tested directly: it removes hard minutes and the Exertion target and swaps
     * heart-rate zones for RPE wording. The other goals differ only through the duration
     * refinement.
     */
    enum class Goal { GENERAL, ENDURANCE, STRENGTH, HYBRID }
    /**
     * ESTIMATED appends a qualifier sentence to the summary. CALIBRATING is set only by the early
     * baseline plan.
     */
    enum class Confidence { CALIBRATING, ESTIMATED, PERSONALIZED }
    /**
     * phaseFor checks COMPLETE first, then EVENING, ACTIVE, RECOVERY and finally PLAN, so the
     * first match wins.
     */
    enum class Phase { CALIBRATING, PLAN, ACTIVE, COMPLETE, EVENING, RECOVERY }

    /**
     * execution holds the phase-independent session summary. summary holds the phase-adjusted
     * text, which for EVENING, COMPLETE and ACTIVE replaces that base with live numbers.
     */
    data class Plan(
        val call: Call,
        val title: String,
        val session: String,
        val durationMinutes: IntRange?,
        val intensity: String,
        val hardMinutes: IntRange,
        val targetExertion: IntRange?,
        val expectedFinishCapacity: IntRange?,
        val execution: String,
        val summary: String,
        val reason: String,
        val avoid: String,
        val stopConditions: String,
        val checkpoint: String,
        val phase: Phase,
        val confidence: Confidence,
    )

    /**
     * @param maxHr a maximum heart rate, or null when none is available —
     *  the prescription then renders as qualitative effort words only.
     * @param hrMaxAnchored whether [maxHr] may be used; bpm ranges are shown
     *  only alongside an anchored maximum.
     * @param personalDoseResponse optional descriptive evidence. It may refine
     *  the duration and raise the confidence, but it never changes intensity.
     */
    fun prescribe(
        truth: DailyTruth.State,
        capacity: CapacityModel.State?,
        day: DailyMetric?,
        maxHr: Int?,
        hrMaxAnchored: Boolean,
        goal: Goal = Goal.GENERAL,
        personalDoseResponse: PersonalDoseResponse.State? = null,
    ): Plan {
        /**
         * Both conditions give the same baseline plan with no duration, no Exertion target and
         * zero hard minutes. execution and summary carry identical text.
         */
        if (truth.call == DailyTruth.Call.CALIBRATING || day == null) {
            return Plan(
                DailyTruth.Call.CALIBRATING,
                "Build your baseline",
                "Optional easy movement",
                null,
                "Comfortable conversation pace",
                0..0,
                null,
                null,
                "Keep normal activity logged while Alvovel learns your baseline.",
                "Keep normal activity logged while Alvovel learns your baseline.",
                truth.why,
                truth.avoid,
                "Stop if you feel unwell, dizzy, unusually breathless, or have pain.",
                "Recheck after the next complete overnight model.",
                Phase.CALIBRATING,
                Confidence.CALIBRATING,
            )
        }
        val call = truth.call
        /**
         * Dose-response evidence may reshape only this range; intensity is computed below without
         * it.
         */
        val duration = PersonalDoseResponse.refineDuration(durationFor(call, goal), goal, personalDoseResponse)
        /**
         * When the truth state forbids intensity, hard minutes are zeroed even on a PUSH day, and
         * the summary then reads "no hard minutes".
         */
        val hard = if (truth.intensityAllowed) hardMinutesFor(call, goal) else 0..0
        val intensity = intensityFor(call, goal, maxHr, hrMaxAnchored)
        /**
         * With no target for STRENGTH, phaseFor can never return COMPLETE or ACTIVE, and
         * expectedFinishCapacity yields null.
         */
        val targetExertion = if (goal == Goal.STRENGTH) null else targetExertion(call)
        val current = day.strain
        /**
         * A missing exercise count counts as zero completed sessions.
         */
        val phase = phaseFor(call, current, targetExertion, capacity, day.exerciseCount ?: 0)
        val familyProfile = personalDoseResponse?.profile(PersonalDoseResponse.familyForGoal(goal))
        /**
         * Branch order matters: a calibrating capacity model forces ESTIMATED even when
         * dose-response evidence is descriptive or established.
         */
        val confidence = when {
            capacity?.confidence == CapacityModel.Confidence.CALIBRATING -> Confidence.ESTIMATED
            familyProfile?.confidence in setOf(
                PersonalDoseResponse.Confidence.DESCRIPTIVE,
                PersonalDoseResponse.Confidence.ESTABLISHED,
            ) -> Confidence.PERSONALIZED
            // A null capacity state falls through to ESTIMATED.
            hrMaxAnchored && capacity?.confidence == CapacityModel.Confidence.SOLID ->
                Confidence.PERSONALIZED
            else -> Confidence.ESTIMATED
        }
        val session = sessionFor(call, goal)
        /**
         * Built before the summary because phaseSummary embeds the checkpoint text.
         */
        val checkpoint = checkpointFor(phase, call, targetExertion, day.strain, capacity)
        val summary = buildSummary(
            session = session,
            duration = duration,
            intensity = intensity,
            hard = hard,
            exertion = targetExertion,
            confidence = confidence,
        )
        return Plan(
            call = call,
            title = titleFor(call, phase),
            session = session,
            durationMinutes = duration,
            intensity = intensity,
            hardMinutes = hard,
            targetExertion = targetExertion,
            expectedFinishCapacity = expectedFinishCapacity(capacity, day.strain, targetExertion),
            execution = summary,
            summary = phaseSummary(phase, summary, current, targetExertion, capacity, checkpoint),
            reason = truth.why,
            avoid = truth.avoid,
            stopConditions = stopConditions(call),
            checkpoint = checkpoint,
            phase = phase,
            confidence = confidence,
        )
    }

    /**
     * REST starts at 0, so buildSummary renders it as "up to 25 min". The CALIBRATING branch
     * completes the exhaustive when; prescribe returns before reaching it.
     */
    private fun durationFor(call: Call, goal: Goal): IntRange? = when (call) {
        Call.PUSH -> if (goal == Goal.STRENGTH) 50..75 else 45..70
        Call.TRAIN -> if (goal == Goal.STRENGTH) 45..70 else 40..65
        Call.MAINTAIN -> 30..50
        Call.EASY -> 20..40
        Call.REST -> 0..25
        Call.CALIBRATING -> null
    }

    /** Minutes of hard work allowed for the call; none for strength goals. */
    private fun hardMinutesFor(call: Call, goal: Goal): IntRange = when {
        // Tested first, so a strength goal zeroes hard minutes for every call.
        goal == Goal.STRENGTH -> 0..0
        call == Call.PUSH -> 12..20
        call == Call.TRAIN -> 8..16
        call == Call.MAINTAIN -> 0..6
        else -> 0..0
    }

    /**
     * Qualitative zone words; a bpm range is added only when an anchored,
     * positive maximum heart rate is available.
     */
    private fun intensityFor(call: Call, goal: Goal, maxHr: Int?, hrMaxAnchored: Boolean): String {
        if (goal == Goal.STRENGTH) return when (call) {
            Call.PUSH -> "RPE 7-8; leave 2 reps in reserve"
            Call.TRAIN -> "RPE 6-8; leave 2-3 reps in reserve"
            Call.MAINTAIN -> "RPE 5-7; no failure sets"
            else -> "Technique or mobility only; RPE 4 or less"
        }
        // Null unless the maximum is anchored and positive, which leaves only the qualitative
        // words.
        val max = maxHr?.takeIf { hrMaxAnchored && it > 0 }
        val (qualitative, lowFrac, highFrac) = when (call) {
            Call.PUSH -> Triple("Zone 2 base with Zone 4 work", 0.60, 0.90)
            Call.TRAIN -> Triple("Zone 2-3 with controlled Zone 4 work", 0.60, 0.88)
            Call.MAINTAIN -> Triple("Zone 2 to low Zone 3", 0.60, 0.78)
            Call.EASY -> Triple("Zone 1-2, conversational", 0.50, 0.70)
            Call.REST -> Triple("Gentle Zone 1 only", 0.45, 0.60)
            Call.CALIBRATING -> Triple("Comfortable conversation pace", 0.45, 0.65)
        }
        if (max == null) return qualitative
        // Example: maxHr 190 on a PUSH day gives 190×0.60=114 and 190×0.90=171, so the result
        // reads "Zone 2 base with Zone 4 work (114-171 bpm)".
        val low = (max * lowFrac).roundToInt()
        val high = (max * highFrac).roundToInt()
        return "$qualitative ($low-$high bpm)"
    }

    /**
     * REST and EASY are tested before the goal, so a strength athlete on an easy day still gets
     * the easy session. MAINTAIN without a strength goal falls to the steady session.
     */
    private fun sessionFor(call: Call, goal: Goal): String = when {
        call == Call.REST -> "Recovery walk or mobility"
        call == Call.EASY -> "Easy aerobic or technique session"
        goal == Goal.STRENGTH && call == Call.PUSH -> "Primary strength session"
        goal == Goal.STRENGTH -> "Controlled strength session"
        call == Call.PUSH -> "Quality interval or tempo session"
        call == Call.TRAIN -> "Purposeful aerobic session"
        else -> "Steady aerobic session"
    }

    /**
     * Phase decides the title first; the call matters only in PLAN and RECOVERY.
     */
    private fun titleFor(call: Call, phase: Phase): String = when (phase) {
        Phase.CALIBRATING -> "Build your baseline"
        Phase.RECOVERY -> if (call == Call.REST) "Recovery is the priority" else "Keep movement restorative"
        Phase.EVENING -> "Protect tonight's recovery"
        Phase.COMPLETE -> "Today's training is complete"
        Phase.ACTIVE -> "Stay inside today's target"
        Phase.PLAN -> when (call) {
            Call.PUSH -> "A hard session fits today"
            Call.TRAIN -> "Quality training fits today"
            Call.MAINTAIN -> "Train steady and reassess"
            Call.EASY -> "Keep training easy today"
            Call.REST -> "Recovery is the priority"
            Call.CALIBRATING -> "Build your baseline"
        }
    }

    private fun phaseFor(
        call: Call,
        currentExertion: Double?,
        targetExertion: IntRange?,
        capacity: CapacityModel.State?,
        completedSessions: Int,
    ): Phase {
        if (call == Call.CALIBRATING) return Phase.CALIBRATING
        // Null or non-finite exertion counts as 0, and finite values are clamped to 0..100.
        val current = currentExertion.takeIf { it?.isFinite() == true }?.coerceIn(0.0, 100.0) ?: 0.0
        // The 10 floor stops a target whose upper end is below 10 from counting as complete before
        // any real exertion.
        targetExertion?.let { targetRange ->
            if (current >= 10.0 && current >= targetRange.last) return Phase.COMPLETE
        }
        // Checked after COMPLETE, so a finished day stays COMPLETE late in the day, while an
        // unfinished one becomes EVENING. A null capacity counts as 0 hours and 0 drain.
        if ((capacity?.hoursAwake ?: 0.0) >= 16.0 || (capacity?.timeAwakeDrainPct ?: 0.0) >= 6.0) {
            return Phase.EVENING
        }
        // Example: with target 40..70 and no logged sessions, current 28 meets 40×0.70=28 and
        // gives ACTIVE. Any logged session only needs current of at least 10.
        targetExertion?.let { targetRange ->
            if (completedSessions > 0 && current >= 10.0) return Phase.ACTIVE
            if (current >= 10.0 && current >= targetRange.first * 0.70) return Phase.ACTIVE
        }
        // Easy and rest days that have not yet started count as recovery; all other calls wait in
        // PLAN.
        if (call in setOf(Call.EASY, Call.REST)) return Phase.RECOVERY
        return Phase.PLAN
    }

    private fun checkpointFor(
        phase: Phase,
        call: Call,
        target: IntRange?,
        currentRaw: Double?,
        capacity: CapacityModel.State?,
    ): String = when (phase) {
        Phase.CALIBRATING -> "Recheck after the next complete overnight model."
        Phase.RECOVERY -> {
            // Only exertion strictly above 10 is reported; exactly 10 gets the generic advice.
            val current = currentRaw?.takeIf { it > 10.0 }
            if (current != null) {
                "You have already accumulated Exertion ${current.roundToInt()}; keep anything else gentle."
            } else {
                "Recheck how you feel after 10 minutes; stopping is a valid result."
            }
        }
        // Without an hours-awake value the sentence drops the hour count.
        Phase.EVENING -> capacity?.hoursAwake?.let { hours ->
            "At about ${hours.roundToInt()} hours awake, protect bedtime instead of adding intensity."
        } ?: "Protect bedtime instead of adding late intensity."
        Phase.COMPLETE -> "No more hard work today; reassess with tomorrow morning's model."
        Phase.ACTIVE -> target?.let {
            "Recheck at Exertion ${it.first}; stop hard work by ${it.last}."
        } ?: "Recheck when the main set is complete."
        Phase.PLAN -> {
            // Working calls get a warm-up gate before committing to the session.
            if (call in setOf(Call.PUSH, Call.TRAIN, Call.MAINTAIN)) {
                "After 10 easy warm-up minutes, continue only if heart rate, breathing and perceived effort feel normal."
            } else {
                "Recheck after easy movement."
            }
        }
    }

    /**
     * CALIBRATING, RECOVERY and PLAN append the checkpoint to the base summary. The other phases
     * replace the base with current figures.
     */
    private fun phaseSummary(
        phase: Phase,
        base: String,
        currentExertion: Double?,
        targetExertion: IntRange?,
        capacity: CapacityModel.State?,
        checkpoint: String,
    ): String = when (phase) {
        Phase.CALIBRATING -> "$base $checkpoint"
        Phase.RECOVERY -> "$base $checkpoint"
        Phase.EVENING -> {
            // Missing values render as 0 rather than leaving the sentence out.
            val pct = capacity?.capacityPct?.roundToInt() ?: 0
            val hours = capacity?.hoursAwake?.roundToInt() ?: 0
            "Capacity is $pct after $hours hours awake. $checkpoint"
        }
        Phase.COMPLETE -> {
            val current = currentExertion?.roundToInt() ?: 0
            "Exertion is $current; today's planned dose is complete. $checkpoint"
        }
        Phase.ACTIVE -> {
            val current = currentExertion?.roundToInt() ?: 0
            // orEmpty drops the range clause when there is no target.
            val range = targetExertion?.let { "; today's range is ${it.first}-${it.last}" }.orEmpty()
            "Exertion is $current$range. $checkpoint"
        }
        Phase.PLAN -> "$base $checkpoint"
    }

    /**
     * Fixed TRIMP ranges per call, converted to the 0-100 Exertion scale.
     */
    private fun targetExertion(call: Call): IntRange? {
        // Raw TRIMP ranges; CALIBRATING returns null from the function itself rather than from the
        // when.
        val raw = when (call) {
            Call.PUSH -> 180..360
            Call.TRAIN -> 120..260
            Call.MAINTAIN -> 60..150
            Call.EASY -> 15..60
            Call.REST -> 0..15
            Call.CALIBRATING -> return null
        }
        val low = StrainScorer.trimpToStrain(raw.first).roundToInt()
        val high = StrainScorer.trimpToStrain(raw.last).roundToInt()
        // high is forced to at least low, so the range is never reversed. Both ends stay within
        // 0..100.
        return low.coerceIn(0, 100)..high.coerceIn(low, 100)
    }

    /**
     * Projects remaining capacity at the end of the session. The remaining dose is the gap between
     * target and current Exertion, each raised to the power 1.4 on a 0..1 scale and scaled by
     * morningPct.
     */
    private fun expectedFinishCapacity(
        capacity: CapacityModel.State?,
        currentRaw: Double?,
        target: IntRange?,
    ): IntRange? {
        val state = capacity ?: return null
        val range = target ?: return null
        // NaN becomes 0; infinities are clamped to 0..100 like other values.
        val current = currentRaw?.takeIf { !it.isNaN() }?.coerceIn(0.0, 100.0) ?: 0.0
        fun finish(targetStrain: Int): Int {
            val spent = (targetStrain / 100.0).pow(1.4) -
                (current / 100.0).pow(1.4)
            // Example: capacityPct 80, morningPct 90, current 20, target 50 gives spent
            // ≈0.379−0.105=0.274, then 80−24.6≈55. A negative spent is floored at 0, so passing
            // the target never raises capacity. The result stays within 0..capacityPct.
            return (state.capacityPct - state.morningPct * spent.coerceAtLeast(0.0))
                .roundToInt()
                .coerceIn(0, state.capacityPct.roundToInt())
        }
        // The top of the target drains more, so it gives the lower finish. coerceAtLeast keeps the
        // range ascending.
        val low = finish(range.last)
        val high = finish(range.first).coerceAtLeast(low)
        return low..high
    }

    private fun buildSummary(
        session: String,
        duration: IntRange?,
        intensity: String,
        hard: IntRange,
        exertion: IntRange?,
        confidence: Confidence,
    ): String {
        // listOfNotNull drops a null duration, and it also drops the last part for a non-strength
        // session without a target. Example: "Purposeful aerobic session: 40-65 min · <intensity>
        // · 8-16 hard min · finish near Exertion a-b."
        val parts = listOfNotNull(
            duration?.let { if (it.first == 0) "up to ${it.last} min" else "${it.first}-${it.last} min" },
            intensity,
            if (hard.last == 0) "no hard minutes" else "${hard.first}-${hard.last} hard min",
            exertion?.let { "finish near Exertion ${it.first}-${it.last}" }
                ?: if (session.contains("strength", ignoreCase = true)) "log session effort afterward" else null,
        )
        // The qualifier goes after the closing period, so it reads as a separate sentence.
        val qualifier = if (confidence == Confidence.ESTIMATED) " Estimated until your training anchors improve." else ""
        return "$session: ${parts.joinToString(" · ")}.$qualifier"
    }

    /**
     * EASY, REST and CALIBRATING share the generic symptom-based stop rule.
     */
    private fun stopConditions(call: Call): String = when (call) {
        Call.PUSH, Call.TRAIN -> "Back off if normal pace costs more heart rate than usual, form breaks, or symptoms appear."
        Call.MAINTAIN -> "Stop hard work if effort rises unexpectedly or warm-up does not settle."
        else -> "Stop if symptoms, dizziness, unusual breathlessness, or pain appear."
    }
}
