/*
 * Stores a weight value in shared Compose state, clamped so 20.0 becomes 30.0 and 300.0 becomes
 * 250.0.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableDoubleState

internal class WeightChangeHandler(
    private val weightKg: MutableDoubleState
) : (Double) -> Unit {
    override fun invoke(value: Double) {
        weightKg.doubleValue = value.coerceIn(30.0, 250.0)
    }
}
