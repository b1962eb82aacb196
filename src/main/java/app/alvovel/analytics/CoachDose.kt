package app.alvovel.analytics

/**
 * Limits for a coaching session: duration, zones, hard minutes and exertion.
 */
data class CoachDose(
    val summary: String,
    val durationMinutes: IntRange?,
    val permittedZones: IntRange?,
    val hardMinutes: IntRange,
    /** Exertion corridor for one completed activity. */
    val targetExertion: IntRange?,
    val strengthIntent: String?,
)
