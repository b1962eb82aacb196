/*
 * Raises a week count by four per call, capped at 52, so 50 becomes 52.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState

private class IncrementWeeks(private val weeks: MutableIntState) : () -> Unit {
    override fun invoke() {
        weeks.intValue = (weeks.intValue + 4).coerceAtMost(52)
    }
}
