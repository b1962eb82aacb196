/*
 * Each call creates a separate Compose integer state that starts at zero and can be passed as a
 * factory function.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object StepStateFactory : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
