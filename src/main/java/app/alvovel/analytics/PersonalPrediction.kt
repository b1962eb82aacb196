package app.alvovel.analytics

/**
 * Immutable, side-effect-free prediction contract.
 */
data class PersonalPrediction(
    val id: String,
    val createdDay: String,
    val evidenceCutoffDay: String,
    val targetDay: String,
    val metricKey: String,
    val expectedLow: Double,
    val expectedHigh: Double,
    val sourceId: String,
    val epochId: String,
    val modelId: String,
    val rationale: String
)
