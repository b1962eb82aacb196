/*
 * Creates a new Compose int state starting at zero, usable as a remember initializer.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object AppRootTodayOffsetInit : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
