/*
 * Raises max heart rate by one, starting from the automatic value when the override is not
 * positive.
 */
package app.alvovel.ui

internal class IncrementHrMax(
    private val onHrMaxOverride: (Int) -> Unit,
    private val hrMaxOverride: Int,
    private val autoHrMax: Int
) : () -> Unit {
    /**
     * Example: override 0 with auto 185 gives 186.
     */
    override fun invoke() = onHrMaxOverride((if (hrMaxOverride > 0) hrMaxOverride else autoHrMax) + 1)
}
