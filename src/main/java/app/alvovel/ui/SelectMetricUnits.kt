/*
 * Selects metric units and ignores the string the caller passes.
 */
package app.alvovel.ui

internal class SelectMetricUnits(private val onUnitSystem: (UnitSystem) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) = onUnitSystem(UnitSystem.METRIC)
}
