/*
 * Carries one day's evidence, capacity state, plan and qualified patterns together as one value.
 */
package app.alvovel.analytics

data class GroundedCoachInput(
    val day: String,
    val evidence: DailyEvidenceContract,
    val capacity: CapacityModel.State,
    val plan: AlvovelPlan,
    val qualifiedPatterns: List<PersonalAssociationEstimate>,
)
