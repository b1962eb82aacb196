/*
 * Pairs a metric key with an expected Double range, the count of comparable transitions, a model
 * id and a rationale.
 */
package app.alvovel.analytics

import kotlin.ranges.ClosedFloatingPointRange

data class PersonalForecastCandidate(
    val metricKey: String,
    val expectedRange: ClosedFloatingPointRange<Double>,
    val comparableTransitions: Int,
    val modelId: String,
    val rationale: String,
)
