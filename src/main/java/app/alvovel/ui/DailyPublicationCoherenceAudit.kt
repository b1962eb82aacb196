/*
 * Holds the result of checking one attempted daily-model publication for coherence; EMPTY is the
 * default, passing with no issues, a null day, and zero revision and audit time.
 */
package app.alvovel.ui

/**
 * Outcome of checking an attempted daily-model publication for coherence.
 */
data class DailyPublicationCoherenceAudit(
    val passed: Boolean,
    val issues: List<String>,
    val attemptedPhase: DailyModelPublication.Phase,
    val attemptedDay: String?,
    val attemptedRevision: Long,
    val auditedAtEpochSec: Long,
) {
    /**
     * Yields "passed" whenever passed is true, ignoring issues; otherwise joins the issues with "
     * | ".
     */
    val summary: String get() = if (passed) "passed" else issues.joinToString(" | ")

    companion object {
        val EMPTY = DailyPublicationCoherenceAudit(
            passed = true,
            issues = emptyList(),
            attemptedPhase = DailyModelPublication.Phase.EMPTY,
            attemptedDay = null,
            attemptedRevision = 0L,
            auditedAtEpochSec = 0L,
        )
    }
}
