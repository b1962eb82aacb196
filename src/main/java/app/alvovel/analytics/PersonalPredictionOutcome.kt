/*
 * Records how a prediction resolved; observed value, absolute error and resolved day are nullable.
 */
package app.alvovel.analytics

data class PersonalPredictionOutcome(
    val prediction: PersonalPrediction,
    val status: PersonalPredictionStatus,
    val observedValue: Double?,
    val absoluteError: Double?,
    val resolvedDay: String?,
    val reason: String
)
