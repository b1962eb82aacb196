/*
 * Holds the rollout counts and identifiers that ShadowReviewReport.encode copies into its report
 * header; matches, latestDay and rollbackToken are not written there.
 */
package app.alvovel.analytics

data class ShadowRolloutSummary(
    val storedComparisons: Int,
    val comparisons: Int,
    val cleanComparisons: Int,
    val excludedComparisons: Int,
    val matches: Int,
    val decisionChanges: Int,
    val rollbackRequired: Int,
    val latestDay: String?,
    val sourceId: String?,
    val sourceEpochDay: String?,
    val stage: MigrationStage,
    val rollbackToken: String,
    val reportHash: String,
)
