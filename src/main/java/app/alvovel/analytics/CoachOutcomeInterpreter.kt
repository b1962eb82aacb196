/*
 * Reduces the coach ledger to a single display read of the most recent qualifying workout outcome.
 * The evaluate method picks one outcome record, looks up the workout plan stored under the same
 * start timestamp, and compares completed duration and projected exertion against that plan's
 * ranges. The comparison results choose a status, which then picks a summary sentence. Helpers
 * build the plan and completed labels joined with " · ".
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import kotlin.math.roundToInt

/**
 * Turns the ledger into one read of the latest completed workout. Duplicate outcome records for the
 * same workout resolve to the newest revision, and only outcomes from the plan's current body source
 * and the latest decision's source day are considered. A saved outcome without its frozen plan
 * remains saved, but is labelled as having no frozen starting plan; no expectation is reconstructed.
 */
object CoachOutcomeInterpreter {

    /**
     * Returns OutcomeRead.EMPTY when no outcome survives revision resolution and filtering.
     * Otherwise every field comes from the single resolved record and its matching plan, if any.
     */
    fun evaluate(plan: AlvovelPlan, ledger: CoachValidation.LedgerState): OutcomeRead {
        // When the plan has no source id, the source filter below is skipped and outcomes from any
        // source pass.
        val source = plan.coreV2.uncertainty.sourceId?.let(BodySourceIds::baseSource)
        val expectedSourceDay = ledger.decisions.lastOrNull()?.sourceEpochDay
        // Keeps only the highest revision per start timestamp before filtering, so an older
        // revision cannot stand in for a newer one that fails the filter. An outcome with no
        // source day passes the day check.
        val resolved = ledger.workoutOutcomes
            .groupBy { it.workoutStartTs }
            .mapNotNull { (_, revisions) ->
                revisions.maxByOrNull { it.revision }
            }
            .filter { outcome ->
                (source == null || BodySourceIds.baseSource(outcome.sourceId) == source) &&
                    (expectedSourceDay == null || outcome.sourceEpochDay == null || outcome.sourceEpochDay == expectedSourceDay)
            }
            .maxByOrNull(CoachValidation.WorkoutOutcomeRecord::workoutStartTs) ?: return OutcomeRead.EMPTY
        // Only the first plan stored with this start timestamp is used.
        val frozenPlan = ledger.workoutPlans.firstOrNull { it.workoutStartTs == resolved.workoutStartTs }
        // Stays null when the session exertion is missing, which makes the exertion comparison
        // NOT_AVAILABLE.
        val projectedExertion = resolved.completedSessionExertion?.let { session ->
            WorkoutOutcomeValidation.combineExertion(frozenPlan?.startingDayExertion, session)
        }
        val durationComparison = compare(
            resolved.completedDurationMinutes.toDouble(),
            frozenPlan?.durationLow,
            frozenPlan?.durationHigh
        )
        val exertionComparison = compare(
            projectedExertion,
            frozenPlan?.targetExertionLow,
            frozenPlan?.targetExertionHigh
        )

        // Branches are tried in order and the first match wins. For example, duration ABOVE with
        // exertion BELOW gives ABOVE_PLAN. Duration BELOW with exertion IN_RANGE matches no
        // earlier branch and ends as ON_PLAN. A strength outcome with no set count falls through
        // to the numeric checks.
        val status = when {
            frozenPlan == null -> OutcomeRead.Status.NO_FROZEN_PLAN
            resolved.sportFamily == "strength" && resolved.strengthSetCount != null -> OutcomeRead.Status.STRENGTH_RECORDED
            resolved.sportFamily == "hybrid" -> OutcomeRead.Status.HYBRID_RECORDED
            durationComparison == Comparison.ABOVE || exertionComparison == Comparison.ABOVE -> OutcomeRead.Status.ABOVE_PLAN
            durationComparison == Comparison.BELOW &&
                (exertionComparison == Comparison.BELOW || exertionComparison == Comparison.NOT_AVAILABLE) -> OutcomeRead.Status.BELOW_PLAN
            exertionComparison == Comparison.BELOW && durationComparison == Comparison.NOT_AVAILABLE -> OutcomeRead.Status.BELOW_PLAN
            durationComparison == Comparison.NOT_AVAILABLE && exertionComparison == Comparison.NOT_AVAILABLE -> OutcomeRead.Status.RECORDED
            else -> OutcomeRead.Status.ON_PLAN
        }

        val summary = when (status) {
            OutcomeRead.Status.NO_FROZEN_PLAN ->
                "This session was saved without a frozen starting plan, so Alvovel will not reconstruct one afterward."
            OutcomeRead.Status.STRENGTH_RECORDED ->
                buildString {
                    append("Strength dose recorded")
                    resolved.strengthSetCount?.let { append(": $it sets") }
                    resolved.strengthTotalReps?.let { append(" · $it reps") }
                    resolved.strengthVolumeKg?.let { append(" · ${it.roundToInt()} kg volume") }
                    // Prints the average with one decimal place, so 2.0 shows as "2.0 average
                    // RIR".
                    resolved.strengthAverageRir?.let { append(" · %.1f average RIR".format(it)) }
                    append(". It remains separate from cardiovascular Exertion.")
                }
            OutcomeRead.Status.HYBRID_RECORDED ->
                "Both cardiovascular and muscular evidence were retained; Alvovel will not collapse them into one invented unit."
            OutcomeRead.Status.ABOVE_PLAN ->
                "The completed dose finished above at least one frozen plan boundary. Alvovel will watch the next-morning response before learning from it."
            OutcomeRead.Status.BELOW_PLAN ->
                "The completed dose finished below the frozen range. That is not a failure; the response still teaches Alvovel what was tolerable."
            OutcomeRead.Status.ON_PLAN -> "The completed dose landed inside the frozen plan range."
            OutcomeRead.Status.RECORDED -> "The session was recorded, but the plan did not contain a comparable numeric cardiovascular range."
            OutcomeRead.Status.NONE -> "No completed workout is available yet."
        }

        // Arguments are positional and must follow OutcomeRead's constructor order. Pain is
        // flagged only for an explicit true. Missing muscular fatigue counts as 0, so the last
        // flag needs a recorded value of at least 85.
        return OutcomeRead(
            status,
            resolved.workoutStartTs,
            resolved.day,
            resolved.sport,
            frozenPlan?.let(::planLabel) ?: "No frozen plan",
            completedLabel(resolved, projectedExertion),
            summary,
            if (resolved.complete) resolved.responseSummary else "Next-morning response is still pending.",
            resolved.complete,
            resolved.painReported == true,
            (resolved.muscularFatiguePct ?: 0.0) >= 85.0,
        )
    }

    private enum class Comparison { BELOW, IN_RANGE, ABOVE, NOT_AVAILABLE }

    /**
     * Both bounds are inclusive. With low 30 and high 45, a value of 30.0 is IN_RANGE, 29.5 is
     * BELOW, and 45.5 is ABOVE. If any input is null, the result is NOT_AVAILABLE.
     */
    private fun compare(value: Double?, low: Int?, high: Int?): Comparison = when {
        value == null || low == null || high == null -> Comparison.NOT_AVAILABLE
        value < low -> Comparison.BELOW
        value > high -> Comparison.ABOVE
        else -> Comparison.IN_RANGE
    }

    /**
     * A range is shown only when both of its ends are present. For example, duration 30–45,
     * exertion 60–70 and hardMinutesHigh 0 give "30-45 min · finish at Exertion 60-70 · no hard
     * minutes".
     */
    private fun planLabel(plan: CoachValidation.WorkoutPlanRecord): String {
        val duration = if (plan.durationLow != null && plan.durationHigh != null) {
            "${plan.durationLow}-${plan.durationHigh} min"
        } else {
            null
        }
        val exertion = if (plan.targetExertionLow != null && plan.targetExertionHigh != null) {
            "finish at Exertion ${plan.targetExertionLow}-${plan.targetExertionHigh}"
        } else {
            null
        }
        val hard = if (plan.hardMinutesHigh > 0) "up to ${plan.hardMinutesHigh} hard min" else "no hard minutes"
        return listOfNotNull(duration, exertion, hard).joinToString(" · ")
    }

    /**
     * Duration is always included; each other part appears only when its value is present.
     * Projected exertion is rounded to a whole number, so 61.6 shows as "day Exertion 62".
     */
    private fun completedLabel(outcome: CoachValidation.WorkoutOutcomeRecord, projectedExertion: Double?): String =
        buildList {
            add("${outcome.completedDurationMinutes} min")
            projectedExertion?.let { add("day Exertion ${it.roundToInt()}") }
            outcome.reportedDifficulty?.let { add("difficulty $it/10") }
            outcome.hrCoveragePct?.let { add("HR coverage $it%") }
            outcome.strengthSetCount?.let { add("$it sets") }
        }.joinToString(" · ")
}
