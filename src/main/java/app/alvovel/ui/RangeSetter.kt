/*
 * Replaces the held IntelRange state with each range it receives.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class RangeSetter(
    private val range: MutableState<IntelRange>,
) : (IntelRange) -> Unit {
    override fun invoke(it: IntelRange) {
        range.value = it
    }
}
