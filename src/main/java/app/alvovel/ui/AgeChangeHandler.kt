/*
 * Stores an age in shared Compose state, clamped to 13 through 100.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState

internal class AgeChangeHandler(
    private val age: MutableIntState
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        // For example, 150 is stored as 100 and 5 as 13.
        age.intValue = value.coerceIn(13, 100)
    }
}
