/*
 * Lowers a shared day count by one per call; from 1 it stays at 1.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState

private class DecrementDays(private val days: MutableIntState) : () -> Unit {
    override fun invoke() {
        days.intValue = (days.intValue - 1).coerceAtLeast(1)
    }
}
