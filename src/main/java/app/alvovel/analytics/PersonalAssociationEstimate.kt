/*
 * Holds one immutable estimate of how an exposure relates to an outcome at a given lag, for one
 * source and epoch.
 */
package app.alvovel.analytics

/**
 * Effect and both interval bounds are nullable, while the day counts and percentages are not.
 */
data class PersonalAssociationEstimate(
    val id: String,
    val exposureKey: String,
    val outcomeKey: String,
    val lagDays: Long,
    val sourceId: String,
    val epochId: String,
    val status: PersonalEvidenceStatus,
    val effect: Double?,
    val intervalLow: Double?,
    val intervalHigh: Double?,
    val exposedDays: Int,
    val comparisonDays: Int,
    val consistencyPct: Int,
    val reproduced: Boolean,
    val missingOutcomePct: Int,
    val evaluatedThroughDay: String,
    val reason: String,
)
