package app.alvovel.analytics

/**
 * Which field test to run.
 */
enum class FieldTestKind {
    /** Brief alertness test. */
    BRIEF_ALERTNESS,
    /** Steady submaximal heart-rate test. */
    SUBMAXIMAL_STEADY_HR,
    /** One-minute heart-rate recovery test. */
    ONE_MINUTE_HR_RECOVERY,
}
