/*
 * Lists the four states a prediction outcome can report.
 */
package app.alvovel.analytics

enum class PersonalPredictionStatus { PENDING, OBSERVED_IN_RANGE, OBSERVED_OUTSIDE_RANGE, WITHHELD }
