/*
 * Turns the day's plan and adaptive read into a goal summary. An unconfigured goal plan gets fixed
 * general-progress text; otherwise a label, a continuity sentence and the next session are built
 * from the goal plan.
 */
package app.alvovel.analytics

object GoalContinuityCoach {
    fun evaluate(plan: AlvovelPlan, adaptive: AdaptiveRead): GoalRead {
        val goal = plan.goalPlan
        if (!goal.configured) return GoalRead(
            configured = false,
            label = "General progress",
            continuity = "Today's body model sets the useful dose; no event plan is configured.",
            next = "Add an event only when you want training organized toward a date."
        )
        // Quality, long and event sessions count as important; only these days can produce the
        // reduced-or-moved message.
        val importantToday = goal.todayPurpose in setOf(
            GoalSessionPurpose.QUALITY,
            GoalSessionPurpose.LONG,
            GoalSessionPurpose.EVENT
        )
        // The first matching case wins, so an easy, rest or calibrating call on an important day
        // outranks completion, missed sessions and the week purpose.
        val state = when {
            plan.truth.call in setOf(
                DailyTruth.Call.EASY,
                DailyTruth.Call.REST,
                DailyTruth.Call.CALIBRATING
            ) && importantToday -> goal.adaptation ?:
                "Today's important session is reduced or moved; it is not deleted from the larger plan."
            adaptive.phase == AdaptiveRead.Phase.COMPLETE ->
                "Today's planned purpose is complete. Recovery now protects the next useful session."
            // Only counts above zero reach this case; the "s" suffix is dropped only when the
            // count is 1.
            goal.missedSessionsThisWeek > 0 ->
                "${goal.missedSessionsThisWeek} planned session${if (goal.missedSessionsThisWeek == 1) "" else "s"} were missed. Alvovel will not stack them into a catch-up day."
            else -> goal.weekPurpose ?: "Today's session supports the current ${goal.phase?.name?.lowercase() ?: "training"} phase."
        }
        // Joins date and title with " · "; if both are null, the empty join falls back to the
        // default text.
        val next = listOfNotNull(goal.nextSessionDate, goal.nextSessionTitle)
            .joinToString(" · ").ifBlank { "The next session is set after today's outcome is known." }
        return GoalRead(
            configured = true,
            label = listOfNotNull(goal.eventLabel, goal.phase?.name?.lowercase()?.replaceFirstChar(Char::uppercase))
                .joinToString(" · "),
            continuity = state,
            next = next
        )
    }
}
