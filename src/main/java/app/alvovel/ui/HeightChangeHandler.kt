/*
 * Stores a height value in shared Compose state, clamped to 120.0 through 230.0.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableDoubleState

internal class HeightChangeHandler(
    private val heightCm: MutableDoubleState
) : (Double) -> Unit {
    override fun invoke(value: Double) {
        // For example, 250.0 is stored as 230.0 and 100.0 as 120.0.
        heightCm.doubleValue = value.coerceIn(120.0, 230.0)
    }
}
