/*
 * Pairs an audit's pass flag with its list of issue strings.
 */
package app.alvovel.analytics

data class CoachArbitrationAudit(
    val passed: Boolean,
    val issues: List<String>,
)
