/*
 * Kinds of lifestyle event, persisted by enum name, so renaming an entry breaks decoding.
 */
package app.alvovel.data

enum class LifestyleEventType {
    CAFFEINE,
    ALCOHOL,
    MEAL,
    WATER,
    NAP,
    SUPPLEMENT,
    WORKOUT,
    CHECK_IN,
    BODY_MEASUREMENT,
    PLAN_CHANGE,
    PAIN,
    CYCLE_CONTEXT,
}
