package app.alvovel.analytics

class TransformationDomain {

    /**
     * FOUR_WEEK is the default cadence when an input omits it.
     */
    enum class CheckInCadence { WEEKLY, FOUR_WEEK }

    /**
     * Percentages and 0-to-10 scores are nullable so an unanswered item stays distinct from a zero
     * answer; pain is a required flag with no unanswered state.
     */
    data class CheckInInput(
        val cadence: CheckInCadence = CheckInCadence.FOUR_WEEK,
        val workoutCompletionPct: Int?,
        val nutritionAdherencePct: Int?,
        val energy0To10: Int?,
        val sleep0To10: Int?,
        val stress0To10: Int?,
        val soreness0To10: Int?,
        val painReported: Boolean,
        val enjoyment0To10: Int?,
        val scheduleChanged: Boolean = false,
        val equipmentChanged: Boolean = false,
        val goalChanged: Boolean = false
    )

    data class CheckInResult(
        val summary: String,
        val confidence: String,
        val working: List<String>,
        val needsAttention: List<String>,
        val recommendedChanges: List<ProgressionDecision>,
        val safetyFlags: List<String>
    )

}
