/*
 * Holds one coaching directive for a day: the action, dose and stop conditions, the reasons and
 * confidence behind it, and the evidence keys and personal pattern ids behind it.
 */
package app.alvovel.analytics

data class CanonicalCoachDirective(
    val id: String,
    val revision: Int,
    val day: String,
    val action: CanonicalCoachAction,
    val title: String,
    val doNow: String,
    val dose: CoachDose,
    val stopConditions: List<CoachStopCondition>,
    val primaryReason: String,
    val changeFromBaseline: String?,
    val avoid: String,
    val improveTomorrow: String,
    val confidence: String,
    val nextEvidenceCheckpoint: String,
    val evidenceKeys: Set<String>,
    val personalPatternIds: Set<String>,
)
