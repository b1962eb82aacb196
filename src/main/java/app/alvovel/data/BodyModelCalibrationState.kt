package app.alvovel.data

/**
 * A render-ready view of how much observed or declared input has arrived.
 *
 * hasFieldTests / hasLabInputs mark whether explicit field-test / lab inputs
 * are present.
 */
data class BodyModelCalibrationState(
    val phase: BodyModelCalibrationPhase,
    val confidence: Int,
    val baselineDays: Int,
    val sleepNights: Int,
    val autonomicDays: Int,
    val effortDays: Int,
    val sourceCount: Int,
    val hasFieldTests: Boolean,
    val hasLabInputs: Boolean,
    val gaps: List<String>,
    val nextStep: String,
)
