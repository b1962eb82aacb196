/*
 * Builds one V2 coach read from a plan, goal, workouts and ready-made dose-response and
 * uncertainty states. The sport view and lifecycle are resolved first because the command needs
 * both. The finished command is then audited against the plan, and memory quality is scored
 * against the uncertainty state's source id.
 */
package app.alvovel.analytics

import app.alvovel.data.WorkoutRow

/** One assembled local V2 coach read. */
object CoachCoreV2 {
    /**
     * lifecycle is nullable only so EMPTY can leave it unset; assemble always fills it.
     */
    data class State(
        val audit: CoachDecisionAudit.Report,
        val doseResponse: PersonalDoseResponse.State,
        val sport: SportSpecificCoach.State,
        val uncertainty: CoachUncertainty.State,
        val memory: CoachMemoryQuality.State,
        val lifecycle: CoachLifecycleV2.State?,
        val command: CoachCommand,
    ) { companion object { val EMPTY = State(CoachDecisionAudit.Report.EMPTY, PersonalDoseResponse.State.EMPTY, SportSpecificCoach.State.EMPTY, CoachUncertainty.State.EMPTY, CoachMemoryQuality.State.EMPTY, null, CoachCommand.EMPTY) } }

    fun assemble(
        plan: AlvovelPlan,
        goal: AdvancedCoach.Goal,
        workouts: List<WorkoutRow>,
        doseResponse: PersonalDoseResponse.State,
        uncertainty: CoachUncertainty.State,
        memory: CoachMemoryState,
        nowEpochSec: Long,
    ): State {
        // The sport view is derived from the caller's dose-response state, and that same state is
        // stored unchanged in the result.
        val sport = SportSpecificCoach.resolve(goal, plan.coaching, plan.goalPlan, doseResponse)
        val lifecycle = CoachLifecycleV2.evaluate(plan, workouts, nowEpochSec)
        val command = command(plan, sport, lifecycle)
        // The audit judges the finished command text, so wording chosen in command() is what gets
        // checked.
        return State(
            CoachDecisionAudit.evaluate(plan, command),
            doseResponse, sport, uncertainty,
            CoachMemoryQuality.evaluate(memory, uncertainty.sourceId, nowEpochSec), lifecycle, command,
        )
    }

    private fun command(
        plan: AlvovelPlan,
        sport: SportSpecificCoach.State,
        lifecycle: CoachLifecycleV2.State,
    ): CoachCommand {
        val call = plan.truth.call
        val headline = when (call) {
            DailyTruth.Call.PUSH -> "A hard session is available"
            DailyTruth.Call.TRAIN -> "Train with purpose today"
            DailyTruth.Call.MAINTAIN -> "Keep today steady"
            DailyTruth.Call.EASY -> "Go easy today"
            DailyTruth.Call.REST -> "Make today restorative"
            DailyTruth.Call.CALIBRATING -> "Wait for today's complete model"
        }
        // A closed gate discards the sport target: strength gets a no-failure instruction and
        // every other family gets the conversational one, so a run behind a closed gate shows the
        // no-hard-minutes text.
        val target = if (plan.intensityAllowed) sport.target else {
            // A closed intensity gate overrides the sport-specific target.
            when (sport.family) {
                PersonalDoseResponse.SportFamily.STRENGTH -> "Keep strength work technical and comfortable; do not approach failure."
                else -> "Keep the session conversational; no hard minutes are planned."
            }
        }
        return CoachCommand(
            title = headline,
            doNow = if (plan.truth.call == DailyTruth.Call.REST) plan.truth.doNow else sport.doNow,
            target = target,
            limit = if (plan.intensityAllowed) sport.limit else "The intensity gate is closed. ${sport.limit}",
            why = plan.truth.why,
            avoid = plan.truth.avoid,
            recheck = "${plan.coaching.checkpoint} ${lifecycle.nextAction}",
        )
    }
}
