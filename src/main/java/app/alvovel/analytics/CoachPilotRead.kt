/*
 * Builds the pilot State by reading the active evaluation from the ledger: it counts distinct
 * decision days, keeps only the newest revision of each workout outcome, and keeps only feedback
 * for settled days up to the plan's day. It then picks a stage from fixed thresholds and adds the
 * vote already cast on the current plan.
 */
package app.alvovel.analytics

import kotlin.math.roundToInt

/** Reduces the validation ledger and recommendation feedback into a pilot summary state. */
object CoachPilotRead {
    enum class Stage { FORMING, OBSERVING, REVIEW_READY }

    data class State(
        val stage: Stage,
        val settledDays: Int,
        val completeOutcomes: Int,
        val ratedOutcomePct: Int,
        val usefulVotes: Int,
        val totalVotes: Int,
        val replayErrors: Int,
        val summary: String,
        val currentVote: Boolean? = null,
        val automaticPromotionAllowed: Boolean = false,
    ) {
        companion object {
            /**
             * Starting state: FORMING, every count zero, and no current vote.
             */
            val EMPTY = State(Stage.FORMING, 0, 0, 0, 0, 0, 0, "Pilot evidence is forming.")
        }
    }

    fun evaluate(
        plan: AlvovelPlan,
        ledger: CoachValidation.LedgerState,
        feedback: List<CoachRecommendationFeedback>,
    ): State {
        val evaluation = CoachValidation.activeEvaluation(ledger)
        val settledDays = evaluation.decisions.map { it.day }.distinct().size
        // Outcomes are grouped by workoutStartTs and only the highest revision is kept, so a
        // workout saved as revisions 1 and 3 counts once, as revision 3.
        val latestOutcomes = evaluation.workoutOutcomes
            .groupBy { it.workoutStartTs }
            .values
            .mapNotNull { revisions -> revisions.maxByOrNull { it.revision } }
        val completeOutcomes = latestOutcomes.count { it.complete }
        val diagnosed = latestOutcomes.count { it.reportedDifficulty != null }
        // Share of latest outcomes with a reported difficulty, rounded: 3 of 4 gives 75. An empty
        // list gives 0 instead of dividing by zero.
        val ratedOutcomePct = if (latestOutcomes.isEmpty()) 0 else (diagnosed * 100.0 / latestOutcomes.size).roundToInt()
        val settledDayKeys = evaluation.decisions.map { it.day }.toHashSet()
        // Votes count only for days that have a settled decision and are not after plan.day,
        // compared as strings.
        val relevantFeedback = feedback.filter { it.day in settledDayKeys && it.day <= plan.day }
        val stage = when {
            // REVIEW_READY needs both ledger review eligibility and at least 10 relevant votes. It
            // is tested first, so it wins over OBSERVING.
            CoachValidation.promotion(ledger).reviewEligible && relevantFeedback.size >= 10 -> Stage.REVIEW_READY
            // Any one threshold is enough: 3 days, 2 complete outcomes and 5 votes give OBSERVING.
            settledDays >= 7 || completeOutcomes >= 4 || relevantFeedback.size >= 4 -> Stage.OBSERVING
            else -> Stage.FORMING
        }
        return State(
            stage = stage,
            settledDays = settledDays,
            completeOutcomes = completeOutcomes,
            ratedOutcomePct = ratedOutcomePct,
            usefulVotes = relevantFeedback.count { it.useful },
            totalVotes = relevantFeedback.size,
            replayErrors = evaluation.replay.errors,
            summary = when (stage) {
                Stage.FORMING -> "Collect settled days, rated workouts and recommendation feedback before judging Coach V3."
                Stage.OBSERVING -> "Pilot evidence is accumulating. Review misses and contradictions; do not tune automatically."
                Stage.REVIEW_READY -> "The minimum shadow gates passed. A human review is required before any model change."
            },
            currentVote = feedback.lastOrNull {
                it.day == plan.day && it.planHash == CoachValidation.feedbackPlanHash(plan)
            }?.useful,
        )
    }
}
