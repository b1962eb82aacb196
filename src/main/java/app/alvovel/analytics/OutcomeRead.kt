/*
 * Immutable record of one workout outcome read: a Status, a nullable workout start timestamp, day
 * and sport, text for the planned work, completed work, plan comparison and response, and three
 * Boolean flags (completeMorning, painReported, highReportedFatigue).
 */
package app.alvovel.analytics

data class OutcomeRead(
    val status: Status,
    val workoutStartTs: Long?,
    val workoutDay: String?,
    val sport: String?,
    val planned: String,
    val completed: String,
    val planComparison: String,
    val response: String,
    val completeMorning: Boolean,
    val painReported: Boolean,
    val highReportedFatigue: Boolean,
) {
    /**
     * Outcome categories; EMPTY carries NONE.
     */
    enum class Status {
        NONE,
        NO_FROZEN_PLAN,
        BELOW_PLAN,
        ON_PLAN,
        ABOVE_PLAN,
        STRENGTH_RECORDED,
        HYBRID_RECORDED,
        RECORDED,
    }

    companion object {
        /**
         * Shared default with NONE status, null timestamp, day and sport, all flags false and
         * placeholder text in every string field; copy() can build other reads from it.
         */
        val EMPTY = OutcomeRead(
            status = Status.NONE,
            workoutStartTs = null,
            workoutDay = null,
            sport = null,
            planned = "No frozen plan",
            completed = "No completed workout",
            planComparison = "No completed workout is available yet.",
            response = "No response yet.",
            completeMorning = false,
            painReported = false,
            highReportedFatigue = false,
        )
    }
}
