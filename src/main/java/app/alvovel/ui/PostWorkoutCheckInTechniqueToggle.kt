/*
 * Toggles the technique concern flag on each call.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class PostWorkoutCheckInTechniqueToggle(
    private val techniqueConcern: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setPostWorkoutCheckInTechniqueConcern(
            techniqueConcern,
            !postWorkoutCheckInTechniqueConcern(techniqueConcern)
        )
    }
}
