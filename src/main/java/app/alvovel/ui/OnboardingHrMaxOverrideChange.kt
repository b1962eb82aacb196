/*
 * Stores a max heart rate override clamped to 0..230, so 250 becomes 230 and -5 becomes 0.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState

internal class OnboardingHrMaxOverrideChange(
    private val hrMaxOverride: MutableIntState,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        hrMaxOverride.intValue = value.coerceIn(0, 230)
    }
}
