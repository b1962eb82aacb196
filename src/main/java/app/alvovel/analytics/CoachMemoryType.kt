/*
 * Lists the kinds of coach memory event; reordering the entries changes the load order's
 * tie-breaker, which compares ordinals.
 */
package app.alvovel.analytics

enum class CoachMemoryType {
    PROFILE,
    SOURCE,
    BODY_STATE,
    CONTEXT,
    PATTERN,
    EXPERIMENT,
    HYPOTHESIS,
    OUTCOME,
    GOAL_PLAN,
    WORKOUT_STARTED,
    WORKOUT_COMPLETED,
    WORKOUT_RESPONSE,
    QUESTION,
    ANSWER,
}
