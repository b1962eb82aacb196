/*
 * Lists timeline states toward an event, as held in GoalTrainingPlanState.timelineStatus.
 */
package app.alvovel.analytics

enum class GoalTimelineStatus {
    ON_TRACK,
    COMPRESSED,
    EVENT_WEEK,
    COMPLETE,
}
