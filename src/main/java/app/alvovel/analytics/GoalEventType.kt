/*
 * Maps each event type to a display label and its broad AdvancedCoach goal; all running and
 * cycling events map to endurance.
 */
package app.alvovel.analytics

enum class GoalEventType(val label: String, val broadGoal: AdvancedCoach.Goal) {
    FIVE_K("5K", AdvancedCoach.Goal.ENDURANCE),
    TEN_K("10K", AdvancedCoach.Goal.ENDURANCE),
    HALF_MARATHON("Half marathon", AdvancedCoach.Goal.ENDURANCE),
    MARATHON("Marathon", AdvancedCoach.Goal.ENDURANCE),
    CYCLING_EVENT("Cycling event", AdvancedCoach.Goal.ENDURANCE),
    STRENGTH("Strength goal", AdvancedCoach.Goal.STRENGTH),
    HYBRID("Hybrid event", AdvancedCoach.Goal.HYBRID)
}
