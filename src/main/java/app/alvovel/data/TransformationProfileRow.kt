package app.alvovel.data

/** Durable profile and onboarding row. */
data class TransformationProfileRow(
    val id: String,
    val schemaVersion: Int,
    val revision: Int,
    val onboardingStep: Int,
    val onboardingComplete: Boolean,
    val updatedAtEpochMs: Long,
    val payloadJson: String,
)
