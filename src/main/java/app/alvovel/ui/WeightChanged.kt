/*
 * Treats imperial input as pounds and converts it to kilograms, so 154 gives about 69.85.
 */
package app.alvovel.ui

internal class WeightChanged(private val onWeightKg: (Double) -> Unit, private val unitSystem: UnitSystem) : (Double) -> Unit {
    override fun invoke(d: Double) = onWeightKg(if (unitSystem == UnitSystem.IMPERIAL) d / 2.20462 else d)
}
