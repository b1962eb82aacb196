/*
 * Serves as a Double callback that passes each muscular fatigue value, unchanged, together with
 * its held state to setPostWorkoutCheckInMuscularFatigue.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class PostWorkoutCheckInMuscularFatigueHandler(
    private val muscularFatigue: MutableState<Double>
) : (Double) -> Unit {
    override fun invoke(d: Double) {
        setPostWorkoutCheckInMuscularFatigue(muscularFatigue, d)
    }
}
