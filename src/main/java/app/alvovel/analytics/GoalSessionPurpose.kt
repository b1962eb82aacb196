/*
 * Names the kinds of session a plan day can hold, rest included.
 */
package app.alvovel.analytics

enum class GoalSessionPurpose {
    REST,
    EASY,
    QUALITY,
    LONG,
    STRENGTH,
    EVENT,
}
