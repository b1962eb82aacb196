/*
 * Eligibility verdict with day counts, meaningful change, nullable baseline noise and a message.
 */
package app.alvovel.data

data class ExperimentEligibility(
    val eligible: Boolean,
    val observedDays: Int,
    val requiredDays: Int,
    val meaningfulChange: Double,
    val baselineNoise: Double?,
    val message: String,
)
