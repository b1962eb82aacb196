/*
 * Passes each Float RPE value unrounded to setPostWorkoutCheckInRpe; rounding to an Int happens
 * only when the check-in is saved.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class PostWorkoutCheckInRpeHandler(
    private val rpe: MutableState<Float>
) : (Float) -> Unit {
    override fun invoke(f: Float) {
        setPostWorkoutCheckInRpe(rpe, f)
    }
}
