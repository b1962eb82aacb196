/*
 * Describes how one surface shows a directive revision: its action, dose, text, stop conditions
 * and next evidence checkpoint.
 */
package app.alvovel.analytics

data class GroundedPageProjection(
    val surface: AlvovelIntelligence.Surface,
    val directiveId: String,
    val revision: Int,
    val action: CanonicalCoachAction,
    val title: String,
    val doNow: String,
    val dose: CoachDose,
    val stopConditions: List<CoachStopCondition>,
    val domainExplanation: String,
    val nextEvidenceCheckpoint: String,
)
