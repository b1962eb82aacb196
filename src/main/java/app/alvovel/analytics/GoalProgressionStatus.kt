/*
 * States that a goal plan's progression can be reported in.
 */
package app.alvovel.analytics

enum class GoalProgressionStatus { FORMING, HOLD, REVIEW_READY, TAPERING }
