/*
 * Raises a shared day count by one per call, capped at seven.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState

private class IncrementDays(private val days: MutableIntState) : () -> Unit {
    override fun invoke() {
        days.intValue = (days.intValue + 1).coerceAtMost(7)
    }
}
