/*
 * Pairs the two boolean flags, underFueled and hydrationRisk, in one value.
 */
package app.alvovel.ui

data class NutritionRiskFlags(
    val underFueled: Boolean,
    val hydrationRisk: Boolean,
)
