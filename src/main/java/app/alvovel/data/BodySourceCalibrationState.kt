package app.alvovel.data

/**
 * Calibration progress of a single body source.
 */
data class BodySourceCalibrationState(
    val sourceId: String,
    val displayName: String,
    val phase: BodyModelCalibrationPhase,
    val confidence: Int,
    val baselineDays: Int,
    val sleepNights: Int,
    val autonomicDays: Int,
    val effortDays: Int,
    val baselineKey: String,
    val canAnchorRecovery: Boolean,
    val canAnchorEffort: Boolean,
    val nextStep: String
)
