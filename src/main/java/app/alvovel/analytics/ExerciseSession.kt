package app.alvovel.analytics

/**
 * One detected exercise/elevated-HR session. [strain] and [avgHRRPct] are
 * nullable because they may not be computable (e.g. when [hrmax] is null).
 *
 * `bandActivity` is the coarse activity id when the band reported one.
 * `motionMean` / `motionCv` are motion statistics over the session.
 *
 * `detectionEvidence` names the evidence that made the session count as
 * exercise. Default "unknown" is used when no evidence label is available.
 */
data class ExerciseSession(
    val start: Long, val end: Long,
    val avgHR: Double, val peakHR: Int,
    val strain: Double?, val durationS: Double,
    val zoneTimePct: Map<Int, Double>,
    val avgHRRPct: Double?, val hrmax: Double?, val hrmaxSource: String,
    val caloriesKcal: Double?, val caloriesKJ: Double?,
    val motionMean: Double? = null,
    val motionCv: Double? = null,
    val bandActivity: Int? = null,
    val detectionEvidence: String = "unknown",
    /**
     * How much of the session was covered by HR samples, as a percentage (null when coverage was not computed).
     */
    val hrCoveragePct: Int? = null,
)
