/*
 * Bundles one goal training plan's state: the event and its timeline, progression, planned against
 * observed weekly minutes, today's and the next session, and evidence strings. Only configured
 * must be passed; every other field has a default.
 */
package app.alvovel.analytics

data class GoalTrainingPlanState(
    val configured: Boolean,
    val eventLabel: String? = null,
    val eventDate: String? = null,
    val daysToEvent: Int? = null,
    val phase: GoalPlanPhase? = null,
    val timelineStatus: GoalTimelineStatus? = null,
    val minimumPreparationDays: Int? = null,
    val progressionStatus: GoalProgressionStatus? = null,
    val progression: String? = null,
    val weeklyMinutes: Int? = null,
    val observedWeeklyMinutes: Int? = null,
    val todayPurpose: GoalSessionPurpose? = null,
    val todayTitle: String? = null,
    val todayAction: String? = null,
    val adaptation: String? = null,
    val weekPurpose: String? = null,
    val missedSessionsThisWeek: Int = 0,
    val nextSessionDate: String? = null,
    val nextSessionTitle: String? = null,
    val evidence: List<String> = emptyList(),
) {
    companion object {
        /**
         * Default for no plan: every nullable field is null, missedSessionsThisWeek is zero and
         * evidence is empty.
         */
        val EMPTY = GoalTrainingPlanState(configured = false)
    }
}
