/*
 * Assembles a V3 coach read in a fixed dependency order. The ledger-based outcome read feeds the
 * adaptive day read, both feed the full-day lifecycle, and the adaptive read feeds goal
 * continuity. The explanation and command are copied from lifecycle, adaptive and plan-truth
 * fields. The base audit of that command is then extended with V3-specific checks.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import app.alvovel.data.WorkoutRow
import java.time.ZoneId

/** One local V3 product core. */
object CoachCoreV3 {
    data class State(
        val outcome: OutcomeRead,
        val adaptive: AdaptiveRead,
        val lifecycle: FullDayCoachLifecycle.State,
        val goal: GoalRead,
        val explanation: Explanation,
        val pilot: CoachPilotRead.State,
        val command: CoachCommand,
        val audit: CoachDecisionAudit.Report,
    ) { companion object { val EMPTY = State(
        OutcomeRead.EMPTY, AdaptiveRead.EMPTY, FullDayCoachLifecycle.State.EMPTY,
        GoalRead.EMPTY, Explanation.EMPTY,
        CoachPilotRead.State.EMPTY, CoachCommand.EMPTY, CoachDecisionAudit.Report.EMPTY,
    ) } }

    fun assemble(
        plan: AlvovelPlan,
        today: DailyMetric,
        workouts: List<WorkoutRow>,
        ledger: CoachValidation.LedgerState,
        feedback: List<CoachRecommendationFeedback>,
        nowEpochSec: Long,
        zone: ZoneId = ZoneId.systemDefault(),
    ): State {
        val outcome = CoachOutcomeInterpreter.evaluate(plan, ledger)
        val adaptive = AdaptiveDayCoach.evaluate(plan, today, workouts, outcome, nowEpochSec, zone)
        val lifecycle = FullDayCoachLifecycle.evaluate(plan, today, workouts, outcome, adaptive, nowEpochSec, zone)
        val goal = GoalContinuityCoach.evaluate(plan, adaptive)
        // Explanation and command share the lifecycle action, dose and reassess text. In the
        // command, the dose fills the target slot and lifecycle.stop fills the limit slot, while
        // the title comes from the adaptive read.
        val explanation = Explanation(lifecycle.action, lifecycle.dose, plan.truth.why, adaptive.whatChanges, adaptive.ifMore, lifecycle.reassess)
        val command = CoachCommand(adaptive.title, lifecycle.action, lifecycle.dose, lifecycle.stop, plan.truth.why, plan.truth.avoid, lifecycle.reassess)
        val pilot = CoachPilotRead.evaluate(plan, ledger, feedback)
        val base = CoachDecisionAudit.evaluate(plan, command)
        val issues = buildList {
            addAll(base.issues)
            // An adaptive offer of more intensity is an error when the plan gate is closed, even
            // if the base audit passed.
            if (!plan.intensityAllowed && adaptive.allowsMoreIntensity) add(CoachDecisionAudit.Issue("v3_reopened_gate", CoachDecisionAudit.Severity.ERROR, "V3 offered more intensity behind a closed gate."))
            // It is also an error after an above-plan outcome, whatever the gate says.
            if (outcome.status == OutcomeRead.Status.ABOVE_PLAN && adaptive.allowsMoreIntensity) add(CoachDecisionAudit.Issue("v3_adds_after_above_plan", CoachDecisionAudit.Severity.ERROR, "V3 offered more intensity after an above-plan dose."))
            // This is checked against the plan's coaching target, not the adaptive read, so any
            // numeric exertion left there during calibration fails.
            if (adaptive.phase == AdaptiveRead.Phase.CALIBRATING && plan.coaching.targetExertion != null) add(CoachDecisionAudit.Issue("v3_calibrating_target", CoachDecisionAudit.Severity.ERROR, "V3 retained a numeric target while calibrating."))
            // The plan's why is not checked here; only these five fields must be non-blank.
            if (listOf(explanation.doNow, explanation.dose, explanation.whatChanges, explanation.ifMore, explanation.next).any { it.isBlank() })
                add(CoachDecisionAudit.Issue("v3_incomplete_explanation", CoachDecisionAudit.Severity.ERROR, "V3 omitted a required athlete explanation."))
            // Each lifecycle audit message becomes its own ERROR issue under the shared id
            // v3_lifecycle, so repeated messages stay separate entries.
            addAll(lifecycle.audit.issues.map { CoachDecisionAudit.Issue("v3_lifecycle", CoachDecisionAudit.Severity.ERROR, it) })
        }
        return State(outcome, adaptive, lifecycle, goal, explanation, pilot, command, CoachDecisionAudit.Report(issues))
    }
}
