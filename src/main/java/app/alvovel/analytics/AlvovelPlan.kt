/*
 * Builds and serves the day's coaching plan. build takes the day's metrics, the DailyTruth state
 * and the coach's plan, and trims that plan to what today's call allows. It maps the call to a
 * Directive, writes the target line and evidence list, and composes the intelligence, input ledger
 * and brain states from the same trimmed plan. It leaves memory, goal and core states at their
 * EMPTY defaults. projection then picks per-surface text, preferring a non-empty coach command
 * over the intelligence entries.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import kotlin.math.roundToInt

/**
 * Immutable snapshot of one day's plan; the derived properties below only read from truth,
 * coaching and the core states, so copying with new states changes what they return.
 */
data class AlvovelPlan(
    val day: String,
    val truth: DailyTruth.State,
    val coaching: AdvancedCoach.Plan,
    val directive: Directive,
    val headline: String,
    val action: String,
    val target: String,
    val reason: String,
    val avoid: String,
    val checkpoint: String,
    val confidence: AdvancedCoach.Confidence,
    val evidence: List<Evidence>,
    val intelligence: AlvovelIntelligence.State,
    val coachContext: CoachContext = CoachContext.EMPTY,
    val personalPatterns: PersonalPatternEngine.State = PersonalPatternEngine.State.EMPTY,
    val inputLedger: CoachInputLedger.State = CoachInputLedger.State.EMPTY,
    val brain: CoachBrain.State = CoachBrain.State.EMPTY,
    val memory: CoachMemoryState = CoachMemoryState.EMPTY,
    val goalPlan: GoalTrainingPlanState = GoalTrainingPlanState.EMPTY,
    val goalSimulation: GoalSimulationEngine.State = GoalSimulationEngine.State.EMPTY,
    val coreV2: CoachCoreV2.State = CoachCoreV2.State.EMPTY,
    val coreV3: CoachCoreV3.State = CoachCoreV3.State.EMPTY,
    val coreV4: CoachCoreV4.State = CoachCoreV4.State.EMPTY,
    val personalResponse: PersonalResponseEngine.State = PersonalResponseEngine.State.EMPTY,
    val bodyIntelligence: BodyIntelligenceEngine.State = BodyIntelligenceEngine.State.EMPTY,
    val modelVersion: Int = 15
) {
    /**
     * build sets exactly one of these per day, mapped one-to-one from DailyTruth.Call.
     */
    enum class Directive { HARD_SESSION, QUALITY_SESSION, STEADY_SESSION, EASY_DAY, REST_DAY, LEARNING }
    /**
     * key is a fixed machine name such as "recovery" or "personal_pattern", label is display text,
     * and value is already formatted, so callers show it without further rounding.
     */
    data class Evidence(
        val key: String,
        val label: String,
        val value: String
    )
    /**
     * limit and nextCheck come either from the coach command's limit and recheck or from the
     * plan's avoid and checkpoint, depending on which path projection takes.
     */
    data class Projection(
        val surface: AlvovelIntelligence.Surface,
        val directive: Directive,
        val title: String,
        val body: String,
        val limit: String,
        val nextCheck: String
    )

    val intensityAllowed: Boolean get() = truth.intensityAllowed
    val hardMinutes: IntRange get() = coaching.hardMinutes
    /**
     * Precedence is coreV4, then coreV3, then coreV2; a state whose command equals
     * CoachCommand.EMPTY is skipped, and EMPTY is returned only when all three are empty.
     */
    val currentCoachCommand: CoachCommand get() = coreV4.command.takeIf { it != CoachCommand.EMPTY } ?: coreV3.command.takeIf { it != CoachCommand.EMPTY } ?: coreV2.command.takeIf { it != CoachCommand.EMPTY } ?: CoachCommand.EMPTY
    /**
     * Exhaustive over the three confidence levels, so adding a level breaks compilation here until
     * it gets a label.
     */
    val confidenceLabel: String get() = when (confidence) {
        AdvancedCoach.Confidence.CALIBRATING -> "Learning"
        AdvancedCoach.Confidence.ESTIMATED -> "Estimated"
        AdvancedCoach.Confidence.PERSONALIZED -> "Personalized"
    }

    /**
     * Resolves the text one screen surface shows from the same plan, so surfaces stay consistent
     * with the directive.
     */
    fun projection(surface: AlvovelIntelligence.Surface): Projection {
        val command = currentCoachCommand.takeIf { it != CoachCommand.EMPTY }
        // Only TODAY and EFFORT use the coach command; every other surface goes to the
        // intelligence entries even when a command exists.
        if (surface in setOf(AlvovelIntelligence.Surface.TODAY, AlvovelIntelligence.Surface.EFFORT) && command != null)
            return Projection(surface, directive, command.title, command.doNow, command.limit, command.recheck)
        // Each surface maps to the entry kind it prefers; JOURNAL and NUTRITION share CONTEXT.
        val preferred = when (surface) {
            AlvovelIntelligence.Surface.TODAY,
            AlvovelIntelligence.Surface.EFFORT -> AlvovelIntelligence.Kind.ACTION
            AlvovelIntelligence.Surface.SIGNALS -> AlvovelIntelligence.Kind.BODY
            AlvovelIntelligence.Surface.SLEEP -> AlvovelIntelligence.Kind.SLEEP
            AlvovelIntelligence.Surface.LONGEVITY -> AlvovelIntelligence.Kind.PATTERN
            AlvovelIntelligence.Surface.JOURNAL,
            AlvovelIntelligence.Surface.NUTRITION -> AlvovelIntelligence.Kind.CONTEXT
        }
        val entries = intelligence.forSurface(surface)
        // Fallback order is preferred kind, then a NEXT entry, then intelligence.primary; for
        // example SLEEP with no SLEEP entry but a NEXT entry shows the NEXT entry.
        val selected = entries.firstOrNull { it.kind == preferred }
            ?: entries.firstOrNull { it.kind == AlvovelIntelligence.Kind.NEXT }
            ?: intelligence.primary
        // limit and nextCheck stay the plan-level avoid and checkpoint whichever entry was
        // selected.
        return Projection(surface, directive, selected.title, selected.body, avoid, checkpoint)
    }

    companion object {
        /**
         * recentDays defaults to just today, so CoachBrain sees a one-day history unless callers
         * pass more.
         */
        fun build(
            day: DailyMetric,
            truth: DailyTruth.State,
            coaching: AdvancedCoach.Plan,
            capacity: CapacityModel.State?,
            bodyWatch: BodyWatch.State,
            sleepScore: Double?,
            recentDays: List<DailyMetric> = listOf(day),
            coachContext: CoachContext = CoachContext.EMPTY,
            personalPatterns: PersonalPatternEngine.State = PersonalPatternEngine.State.EMPTY
        ): AlvovelPlan {
            // The truth call overrides the coach's own call in the copy, so targetLine's
            // CALIBRATING check and the stored coaching agree with the directive.
            val call = truth.call
            // Hard minutes and exertion targets are withheld when today's call doesn't allow them.
            val safeCoaching = coaching.copy(
                call = call,
                hardMinutes = if (truth.intensityAllowed) coaching.hardMinutes else 0..0,
                targetExertion = if (truth.call == DailyTruth.Call.CALIBRATING) null else coaching.targetExertion
            )
            // Headline, action, checkpoint and confidence come from the trimmed coaching, while
            // reason and avoid come from truth.
            return AlvovelPlan(
                day = day.day,
                truth = truth,
                coaching = safeCoaching,
                directive = when (truth.call) {
                    // Every call has one directive; the when is exhaustive, so a new Call value
                    // must be mapped here.
                    DailyTruth.Call.PUSH -> Directive.HARD_SESSION
                    DailyTruth.Call.TRAIN -> Directive.QUALITY_SESSION
                    DailyTruth.Call.MAINTAIN -> Directive.STEADY_SESSION
                    DailyTruth.Call.EASY -> Directive.EASY_DAY
                    DailyTruth.Call.REST -> Directive.REST_DAY
                    DailyTruth.Call.CALIBRATING -> Directive.LEARNING
                },
                headline = safeCoaching.title,
                action = safeCoaching.summary,
                target = targetLine(safeCoaching, day.strain),
                reason = truth.why,
                avoid = truth.avoid,
                checkpoint = safeCoaching.checkpoint,
                confidence = safeCoaching.confidence,
                evidence = evidence(day, capacity, bodyWatch, sleepScore, truth, personalPatterns),
                intelligence = AlvovelIntelligence.compose(day, truth, safeCoaching, capacity, bodyWatch, sleepScore, coachContext, personalPatterns),
                coachContext = coachContext,
                personalPatterns = personalPatterns,
                inputLedger = CoachInputLedger.build(day, sleepScore, capacity, coachContext, personalPatterns),
                brain = CoachBrain.compose(day, recentDays, truth, safeCoaching, capacity, bodyWatch, sleepScore, coachContext, personalPatterns)
            )
        }

        /**
         * Branches are checked in order and the first match wins; exertion is already null when
         * calibrating, yet the CALIBRATING branch still comes first. Example: phase ACTIVE,
         * exertion 12..16, strain 9.6, hard minutes 0..0 gives "Current Exertion is 10; finish
         * near 12-16 with no hard minutes total today."
         */
        private fun targetLine(coaching: AdvancedCoach.Plan, currentStrain: Double?): String {
            val exertion = coaching.targetExertion
            val minutes = coaching.durationMinutes
            return when {
                coaching.call == DailyTruth.Call.CALIBRATING ->
                    "No training target until today's model is complete."
                // Phase-specific lines need a finite current strain; a NaN or missing strain falls
                // through to the generic exertion line.
                exertion != null &&
                    coaching.phase == AdvancedCoach.Phase.COMPLETE &&
                    currentStrain != null &&
                    currentStrain.isFinite() ->
                    "Planned Exertion was ${exertion.first}-${exertion.last}; current is ${currentStrain.roundToInt().coerceIn(0, 100)}, so the dose is complete."
                exertion != null &&
                    coaching.phase == AdvancedCoach.Phase.ACTIVE &&
                    currentStrain != null &&
                    currentStrain.isFinite() ->
                    "Current Exertion is ${currentStrain.roundToInt().coerceIn(0, 100)}; finish near ${exertion.first}-${exertion.last} with ${hardMinutesText(coaching.hardMinutes)} total today."
                exertion != null ->
                    "Finish today near Exertion ${exertion.first}-${exertion.last}; ${hardMinutesText(coaching.hardMinutes)}."
                // Match is case-insensitive, so "Strength" or "STRENGTH" also takes this line, but
                // only when no exertion target exists.
                coaching.session.contains("strength", true) ->
                    "Use ${coaching.intensity}; log session effort afterward."
                minutes != null ->
                    "${minutes.first}-${minutes.last} minutes; ${hardMinutesText(coaching.hardMinutes)}."
                else ->
                    "Use the warm-up checkpoint before deciding whether to continue."
            }
        }

        /**
         * Any range ending at or below zero, including the 0..0 set by build, reads as "no hard
         * minutes"; 5..10 reads "5-10 hard minutes".
         */
        private fun hardMinutesText(range: IntRange): String =
            when {
                range.last <= 0 -> "no hard minutes"
                else -> "${range.first}-${range.last} hard minutes"
            }

        /**
         * Items are added in a fixed order, and a missing or non-finite value drops its item
         * instead of showing a placeholder; numbers are rounded with roundToInt, so 67.5 becomes
         * 68.
         */
        private fun evidence(
            day: DailyMetric,
            capacity: CapacityModel.State?,
            watch: BodyWatch.State,
            sleep: Double?,
            truth: DailyTruth.State,
            patterns: PersonalPatternEngine.State
        ): List<Evidence> = buildList {
            day.recovery?.takeIf(Double::isFinite)?.let { add(Evidence("recovery", "Recovery", it.roundToInt().toString())) }
            sleep?.takeIf(Double::isFinite)?.let { add(Evidence("sleep", "Sleep", it.roundToInt().toString())) }
            capacity?.capacityPct?.takeIf(Double::isFinite)?.let { add(Evidence("capacity", "Capacity", it.roundToInt().toString())) }
            day.strain?.takeIf(Double::isFinite)?.let { add(Evidence("exertion", "Exertion", it.roundToInt().toString())) }
            // ZONE_MINUTES shows value against target, such as "22/30"; every other kind is shown
            // as plain active minutes.
            MovementDose.resolve(day)?.let { dose ->
                when (dose.kind) {
                    MovementDose.Kind.ZONE_MINUTES ->
                        add(Evidence("zone_minutes", "Zone Minutes", "${dose.value}/${dose.target}"))
                    else ->
                        add(Evidence("active_minutes", "Daily active time", "${dose.value} min"))
                }
            }
            // Step counts outside 0..200000 are left out.
            day.steps?.takeIf { it in 0..200_000 }?.let { add(Evidence("steps", "Daily steps", it.toString())) }
            // At most one of limiter or body watch is added, and the limiter wins when both apply.
            if (truth.limiter != DailyTruth.Limiter.NONE && truth.limiter != DailyTruth.Limiter.CALIBRATING)
                add(Evidence("limiter", "Main reason", truth.label))
            else if (watch.pattern != BodyWatch.Pattern.CLEAR && watch.pattern != BodyWatch.Pattern.CALIBRATING)
                add(Evidence("watch", "Body watch", watch.title))
            // A relevant finding is always added; credible needs STRONG confidence, reproduction
            // across time and an interval lying wholly on one side of zero, so -0.2..0.4 counts
            // only as forming.
            patterns.relevantFinding?.let { finding ->
                val credible =
                    finding.confidence == PersonalPatternEngine.Confidence.STRONG &&
                        finding.reproducedAcrossTime &&
                        finding.intervalLow != null &&
                        finding.intervalHigh != null &&
                        (finding.intervalLow > 0.0 || finding.intervalHigh < 0.0)
                // The value joins the exposure label and logged-night count, such as "Late meals ·
                // 14 logged nights".
                add(Evidence(
                    key = if (credible) "personal_pattern" else "forming_pattern",
                    label = if (credible) "Personal pattern" else "Pattern forming",
                    value = "${finding.exposure.label} · ${finding.exposedDays} logged nights"
                ))
            }
        }
    }
}
