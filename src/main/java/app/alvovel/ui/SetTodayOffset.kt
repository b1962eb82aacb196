/*
 * An (Int) -> Unit that stores the given offset in the shared todayOffset state that Today
 * receives.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState

internal class SetTodayOffset(
    private val todayOffset: MutableIntState,
) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        todayOffset.intValue = offset
    }
}
