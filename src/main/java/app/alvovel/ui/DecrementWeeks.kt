/*
 * Lowers a week count by four per call, floored at eight, so 10 becomes 8.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState

private class DecrementWeeks(private val weeks: MutableIntState) : () -> Unit {
    override fun invoke() {
        weeks.intValue = (weeks.intValue - 4).coerceAtLeast(8)
    }
}
