/*
 * Turns the coach plan and today's goal-plan state into one display-ready State of text lines for
 * a sport family. resolve first picks the family from today's session purpose, falling back to the
 * goal when the purpose does not decide it. It then builds the text for that family from the coach
 * plan's duration, intensity, hard minutes, exertion range and stop conditions. The dose-response
 * profile is looked up for every family, but only the OTHER branch reads it.
 */
package app.alvovel.analytics

/** Renders Today's durable plan into the form used by the detected sport. */
object SportSpecificCoach {

    /**
     * Each branch of resolve fills these fields by position, so their order (title, do-now,
     * target, limit, evidence) must stay as declared.
     */
    data class State(
        val family: PersonalDoseResponse.SportFamily,
        val sessionTitle: String,
        val doNow: String,
        val target: String,
        val limit: String,
        val completionEvidence: String
    ) {
        companion object {
            /**
             * A generic OTHER-family state whose text makes no claim about the sport or the plan.
             */
            val EMPTY = State(
                PersonalDoseResponse.SportFamily.OTHER,
                "Movement", "Follow today's settled plan.", "Use the prescribed duration and intensity.",
                "Stop for pain or unusual symptoms.", "Duration and reported response")
        }
    }

    fun resolve(
        goal: AdvancedCoach.Goal,
        coach: AdvancedCoach.Plan,
        goalPlan: GoalTrainingPlanState,
        doseResponse: PersonalDoseResponse.State
    ): State {
        // STRENGTH maps to strength, and the four endurance purposes map to endurance; any other
        // purpose uses familyForGoal, which is the only route to HYBRID or OTHER.
        val family = when (goalPlan.todayPurpose) {
            GoalSessionPurpose.STRENGTH -> PersonalDoseResponse.SportFamily.STRENGTH
            GoalSessionPurpose.QUALITY,
            GoalSessionPurpose.LONG,
            GoalSessionPurpose.EVENT,
            GoalSessionPurpose.EASY -> PersonalDoseResponse.SportFamily.ENDURANCE
            else -> PersonalDoseResponse.familyForGoal(goal)
        }
        // Null when the dose-response state has no profile for this family; only the OTHER branch
        // reads it.
        val profile = doseResponse.profile(family)
        // A duration of 30..45 becomes "30-45 min", and a null duration gives "No fixed duration".
        val duration = coach.durationMinutes?.let { "${it.first}-${it.last} min" } ?: "No fixed duration"
        return when (family) {
            // An EASY or REST call swaps both the title and the instruction to technique-only
            // work; other calls get the loaded prescription.
            PersonalDoseResponse.SportFamily.STRENGTH -> State(
                family,
                if (coach.call == DailyTruth.Call.EASY || coach.call == DailyTruth.Call.REST)
                    "Technique or mobility only" else "Strength session",
                if (coach.call == DailyTruth.Call.EASY || coach.call == DailyTruth.Call.REST)
                    "Use comfortable technique work only; do not load painful or highly fatigued patterns."
                else "Use 2-4 movement patterns and 2-4 work sets each; finish most sets with 2-4 reps in reserve.",
                "$duration · finish at a whole-session difficulty of 6-8 out of 10. Log sets and difficulty afterward.",
                "Do not use heart-rate zones as the muscular target. Stop a movement for pain or deteriorating technique.",
                "Sets, reps, weight, reps in reserve, whole-session difficulty and muscular fatigue")
            // With hard minutes 10..20 and exertion 7..8, the target reads "Keep total hard work
            // to 10-20 min; finish inside Exertion 7-8." A last value of 0 gives the
            // conversational text instead.
            PersonalDoseResponse.SportFamily.ENDURANCE -> State(
                family,
                goalPlan.todayTitle ?: coach.session,
                "${coach.session}: $duration at ${coach.intensity}.",
                if (coach.hardMinutes.last > 0)
                    "Keep total hard work to ${coach.hardMinutes.first}-${coach.hardMinutes.last} min; " +
                    "finish inside ${coach.targetExertion?.let { "Exertion ${it.first}-${it.last}" } ?: "today's prescribed range"}."
                else "Keep the full session conversational; no hard minutes are planned.",
                coach.stopConditions,
                "Heart-rate curve, time in zone, cardiac drift, heart-rate recovery, duration and reported difficulty")
            // The hard-minute wording depends only on the range's upper end, so a range of 0..0
            // reads "no hard minutes".
            PersonalDoseResponse.SportFamily.HYBRID -> State(
                family,
                goalPlan.todayTitle ?: "Hybrid session",
                "Choose one primary stressor today. Keep the second discipline supportive, not another peak.",
                "$duration · ${coach.intensity}; ${if (coach.hardMinutes.last > 0)
                    "${coach.hardMinutes.first}-${coach.hardMinutes.last} total hard minutes" else "no hard minutes"}.",
                "Do not stack hard lower-body strength and hard endurance when the shared gate is closed or the first block lands harder than planned.",
                "Cardiovascular response plus strength sets, reps in reserve and reported difficulty")
            // The evidence line uses the profile's interpretation when a profile exists, and the
            // default list otherwise.
            PersonalDoseResponse.SportFamily.OTHER -> State(
                family,
                coach.session,
                "${coach.session}: $duration at ${coach.intensity}.",
                coach.targetExertion?.let { "Finish near Exertion ${it.first}-${it.last}." }
                    ?: "Use the warm-up checkpoint before adding load.",
                coach.stopConditions,
                profile?.interpretation ?: "Duration, measured response and session RPE")
        }
    }
}
