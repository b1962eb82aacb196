/*
 * Selects imperial units and ignores the string the caller passes.
 */
package app.alvovel.ui

internal class SelectImperialUnits(private val onUnitSystem: (UnitSystem) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) = onUnitSystem(UnitSystem.IMPERIAL)
}
