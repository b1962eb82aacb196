/*
 * Pairs one field test result with its quality grade and interpretation.
 */
package app.alvovel.analytics

data class FieldTestRead(
    val result: FieldTestResult,
    val quality: FieldTestQuality,
    val personalDifference: Double?,
    val comparablePriorTests: Int,
    val interpretation: String
)
