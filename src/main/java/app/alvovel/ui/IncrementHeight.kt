/*
 * Steps height up by one whole inch in imperial or one centimetre otherwise, and always reports
 * centimetres.
 */
package app.alvovel.ui

internal class IncrementHeight(
    private val onHeightCm: (Double) -> Unit,
    private val unitSystem: UnitSystem,
    private val totalHeightInches: Int,
    private val heightCm: Double
) : () -> Unit {
    override fun invoke() {
        onHeightCm(
            if (unitSystem == UnitSystem.IMPERIAL) (totalHeightInches + 1) * 2.54
            else heightCm + 1.0
        )
    }
}
