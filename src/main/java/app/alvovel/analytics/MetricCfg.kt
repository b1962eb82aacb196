/*
 * Bundles a value range, a minimum spread and two half-life settings into one immutable value with
 * structural equality.
 */
package app.alvovel.analytics

data class MetricCfg(
    val minVal: Double,
    val maxVal: Double,
    val floorSpread: Double,
    val halfLifeB: Double,
    val halfLifeS: Double,
)
