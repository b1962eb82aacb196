/*
 * Flips the pain flag on each call by reading it through postWorkoutCheckInPain and passing the
 * negated value to setPostWorkoutCheckInPain.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class PostWorkoutCheckInPainToggle(
    private val pain: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setPostWorkoutCheckInPain(pain, !postWorkoutCheckInPain(pain))
    }
}
