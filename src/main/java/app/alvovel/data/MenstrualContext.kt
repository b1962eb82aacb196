/*
 * Optional cycle evidence. hasEvidence is true once any field is set, even to a NONE value.
 */
package app.alvovel.data

data class MenstrualContext(
    val flow: MenstrualFlow? = null,
    val symptoms: MenstrualSymptoms? = null,
    val userKnownPhase: UserKnownCyclePhase? = null,
) {
    val hasEvidence: Boolean
        get() = flow != null || symptoms != null || userKnownPhase != null
}
