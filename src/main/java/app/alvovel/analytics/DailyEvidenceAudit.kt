/*
 * Result of an evidence audit: whether it passed, plus any issues.
 */
package app.alvovel.analytics

data class DailyEvidenceAudit(
    val passed: Boolean,
    val issues: List<String>,
)
