/*
 * Reduces the day's coaching inputs to one card model. That model holds a stage, six display
 * strings, a shortcut, a fingerprint and an action-changing flag. The plan-based project first
 * runs gates in order: awaiting the morning model, no plan, then a calibrating plan. It then takes
 * the stage from the plan's moment and phase, and lets missing overnight evidence override the
 * wording. Otherwise it prefers directive fields over the current coach command. The
 * snapshot-based project maps string moments and phases onto the same stages, and holds no state
 * between calls.
 */
package app.alvovel.analytics

/**
 * Turns either a AlvovelPlan or a grounding snapshot into one State, so both sources render the same
 * daily guidance card.
 */
object GuidedDayExperience {

    /**
     * Both projections collapse finer-grained moments and phases into these seven values.
     */
    enum class Stage {
        SETTLING,
        MORNING,
        TRAINING,
        LIVE,
        POST_WORKOUT,
        EVENING,
        COMPLETE
    }

    /**
     * NONE comes only from the plan-based path, through State.SETTLING, the limited-exertion card
     * or a SETTLING stage. The snapshot path maps SETTLING to OPEN_COACH instead.
     */
    enum class Shortcut {
        NONE,
        START_WORKOUT,
        MORNING_CHECK_IN,
        EVENING_RECAP,
        OPEN_COACH
    }

    data class State(
        val stage: Stage,
        val instruction: String,
        val action: String,
        val dose: String,
        val why: String,
        val recheck: String,
        val confidence: String,
        val shortcut: Shortcut,
        val semanticFingerprint: String,
        val actionChanging: Boolean
    ) {
        companion object {
            /**
             * Returned by every early exit of the plan path except the exertion-only case. Its
             * fixed fingerprint does not vary with the day.
             */
            val SETTLING = State(
                stage = Stage.SETTLING,
                instruction = "Preparing today's plan",
                action = "Keep normal activity logged while Alvovel waits for the complete body model.",
                dose = "No training target yet",
                why = "Sleep, Recovery and Exertion must settle together before Alvovel gives a daily plan.",
                recheck = "Recheck after the complete body model is ready.",
                confidence = "Evidence forming",
                shortcut = Shortcut.NONE,
                semanticFingerprint = "guided-day-settling",
                actionChanging = false
            )
        }
    }

    /**
     * Gate order matters: awaitingMorningModel is checked before the plan, so it wins even when a
     * plan and missing-evidence flags are present.
     */
    fun project(
        plan: AlvovelPlan?,
        directive: CanonicalCoachDirective? = null,
        awaitingMorningModel: Boolean = false,
        missingOvernightSleep: Boolean = false,
        missingOvernightRecovery: Boolean = false,
        missingCurrentExertion: Boolean = false
    ): State {
        if (awaitingMorningModel) return State.SETTLING
        // Example: exertion missing with sleep and recovery present gives the limited-exertion
        // card. If sleep is also missing, the result is State.SETTLING.
        if (plan == null) {
            // Only the exertion input is missing: capacity can still be estimated, but no training dose is given.
            return if (missingCurrentExertion && !missingOvernightSleep && !missingOvernightRecovery) State(
                stage = Stage.SETTLING,
                instruction = "Capacity estimated; training target pending",
                action = "Normal movement is tracked. Use live heart rate or record a workout before relying on a training dose.",
                dose = "No intensity target without heart-rate load",
                why = "Capacity uses Recovery, Sleep, measured movement and time awake; Exertion remains unknown.",
                recheck = "Recheck after heart-rate activity or a scored workout is available.",
                confidence = "Capacity estimated · Exertion missing",
                shortcut = Shortcut.NONE,
                semanticFingerprint = "guided-day-limited-exertion",
                actionChanging = false
            ) else State.SETTLING
        }
        // A calibrating plan never reaches stage or command lookup.
        if (plan.truth.call == DailyTruth.Call.CALIBRATING) return State.SETTLING

        val command = plan.currentCoachCommand
        val stage = stage(plan.coreV4.moment, plan.coaching.phase)
        // limited only changes confidence. The four text fields test the flags one by one, so when
        // sleep and recovery are both missing, the sleep wording wins.
        val limited = missingOvernightSleep || missingOvernightRecovery
        val instruction = when {
            missingOvernightSleep -> "Track today, protect tonight"
            missingOvernightRecovery -> "Keep intensity controlled"
            else -> directive?.title ?: command.title
        }
        val action = when {
            missingOvernightSleep -> "Use comfortable movement only; overnight sleep evidence is missing."
            missingOvernightRecovery -> "Start easy and reassess from symptoms and live heart-rate response."
            else -> directive?.doNow ?: command.doNow
        }
        val dose = when {
            missingOvernightSleep -> "Movement is available; hard training is not cleared"
            missingOvernightRecovery -> "Easy start; no hard minutes cleared"
            else -> directive?.dose?.summary ?: command.target
        }
        val why = when {
            missingOvernightSleep -> "Alvovel cannot evaluate overnight recovery without a measured sleep window."
            missingOvernightRecovery -> "The overnight autonomic evidence needed to clear intensity is incomplete."
            else -> directive?.primaryReason ?: command.why
        }
        // No missing-evidence flag overrides recheck, so it always comes from the directive or the
        // command.
        val recheck = directive?.nextEvidenceCheckpoint ?: command.recheck
        val confidence = if (limited) "Limited overnight evidence" else (directive?.confidence ?: plan.confidenceLabel)
        // The fingerprint joins day, stage, directive id (or the coreV4 fingerprint), instruction,
        // dose and recheck with "|". Overridden wording therefore changes it too. actionChanging
        // is also set by a salience marked actionChanging, whatever the stage.
        return State(
            stage = stage,
            instruction = instruction,
            action = action,
            dose = dose,
            why = why,
            recheck = recheck,
            confidence = confidence,
            shortcut = shortcut(stage, plan),
            semanticFingerprint = listOf(plan.day, stage.name, directive?.id ?: plan.coreV4.semanticFingerprint, instruction, dose, recheck).joinToString("|"),
            actionChanging = stage in setOf(Stage.LIVE, Stage.POST_WORKOUT, Stage.EVENING, Stage.COMPLETE) ||
                plan.coreV4.selectedSalience?.actionChanging == true
        )
    }

    /**
     * An unrecognised lifecycleMoment falls back to phase, and an unrecognised phase falls back to
     * TRAINING.
     */
    fun project(snapshot: CoachGroundingStore.Snapshot): State {
        val stage = when (snapshot.lifecycleMoment) {
            "MORNING_PLAN" -> Stage.MORNING
            "TRAINING_WINDOW", "TRAINING_WINDOW_CLOSING" -> Stage.TRAINING
            "ACTIVE_WORKOUT" -> Stage.LIVE
            "POST_WORKOUT" -> Stage.POST_WORKOUT
            "WIND_DOWN", "EVENING_CLOSE" -> Stage.EVENING
            "DAY_COMPLETE" -> Stage.COMPLETE
            "MODEL_SETTLING" -> Stage.SETTLING
            else -> when (snapshot.phase) {
                "CALIBRATING" -> Stage.SETTLING
                "ACTIVE" -> Stage.LIVE
                "EVENING", "RECOVERY" -> Stage.EVENING
                "COMPLETE" -> Stage.COMPLETE
                else -> Stage.TRAINING
            }
        }
        // dose prefers canonicalDose over target. temporalFingerprint, when present, replaces the
        // joined fingerprint entirely. TRAINING_WINDOW_CLOSING marks the card as action-changing
        // even though its stage is TRAINING.
        return State(
            stage = stage,
            instruction = snapshot.headline,
            action = snapshot.action,
            dose = snapshot.canonicalDose ?: snapshot.target,
            why = snapshot.reason,
            recheck = snapshot.checkpoint,
            confidence = snapshot.confidence,
            shortcut = when (stage) {
                Stage.MORNING -> Shortcut.MORNING_CHECK_IN
                Stage.TRAINING -> Shortcut.START_WORKOUT
                Stage.POST_WORKOUT, Stage.EVENING, Stage.COMPLETE -> Shortcut.EVENING_RECAP
                // Unlike the plan-based shortcut, SETTLING opens the coach here, and TRAINING
                // always offers START_WORKOUT whatever the phase.
                Stage.LIVE, Stage.SETTLING -> Shortcut.OPEN_COACH
            },
            semanticFingerprint = snapshot.temporalFingerprint ?: listOf(
                snapshot.day,
                stage.name,
                snapshot.canonicalDirectiveId,
                snapshot.action,
                snapshot.target
            ).joinToString("|"),
            actionChanging = stage in setOf(Stage.LIVE, Stage.POST_WORKOUT, Stage.EVENING, Stage.COMPLETE) ||
                snapshot.lifecycleMoment == "TRAINING_WINDOW_CLOSING"
        )
    }

    /**
     * Phase is consulted only for NO_INTERRUPTION, whose TRAINING base is then replaced. For
     * example, NO_INTERRUPTION with ACTIVE gives LIVE, while TRAINING_WINDOW with ACTIVE stays
     * TRAINING.
     */
    private fun stage(moment: CoachCoreV4.Moment, phase: AdvancedCoach.Phase): Stage =
        when (moment) {
            CoachCoreV4.Moment.MODEL_SETTLING -> Stage.SETTLING
            CoachCoreV4.Moment.MORNING_PLAN -> Stage.MORNING
            CoachCoreV4.Moment.TRAINING_WINDOW,
            CoachCoreV4.Moment.TRAINING_WINDOW_CLOSING,
            CoachCoreV4.Moment.NO_INTERRUPTION -> Stage.TRAINING
            CoachCoreV4.Moment.ACTIVE_WORKOUT -> Stage.LIVE
            CoachCoreV4.Moment.POST_WORKOUT -> Stage.POST_WORKOUT
            CoachCoreV4.Moment.WIND_DOWN,
            CoachCoreV4.Moment.EVENING_CLOSE -> Stage.EVENING
            CoachCoreV4.Moment.DAY_COMPLETE -> Stage.COMPLETE
        }.let { base ->
            if (moment == CoachCoreV4.Moment.NO_INTERRUPTION) when (phase) {
                AdvancedCoach.Phase.CALIBRATING -> Stage.SETTLING
                AdvancedCoach.Phase.ACTIVE -> Stage.LIVE
                AdvancedCoach.Phase.COMPLETE -> Stage.COMPLETE
                AdvancedCoach.Phase.EVENING, AdvancedCoach.Phase.RECOVERY -> Stage.EVENING
                AdvancedCoach.Phase.PLAN -> Stage.TRAINING
            } else base
        }

    /**
     * A TRAINING stage with a COMPLETE phase can arise from a training-window moment, since stage
     * ignores phase there. In that case the card offers EVENING_RECAP instead of START_WORKOUT.
     */
    private fun shortcut(stage: Stage, plan: AlvovelPlan): Shortcut =
        when (stage) {
            Stage.MORNING -> Shortcut.MORNING_CHECK_IN
            Stage.TRAINING -> if (plan.coaching.phase == AdvancedCoach.Phase.COMPLETE) Shortcut.EVENING_RECAP else Shortcut.START_WORKOUT
            Stage.POST_WORKOUT, Stage.EVENING, Stage.COMPLETE -> Shortcut.EVENING_RECAP
            Stage.LIVE -> Shortcut.OPEN_COACH
            Stage.SETTLING -> Shortcut.NONE
        }
}
