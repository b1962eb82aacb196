/*
 * Serves as a WorkoutGoal callback that passes each chosen goal, together with the held goal
 * state, to setPostWorkoutCheckInGoal.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.WorkoutGoal

internal class PostWorkoutCheckInGoalHandler(
    private val goal: MutableState<WorkoutGoal>
) : (WorkoutGoal) -> Unit {
    override fun invoke(it: WorkoutGoal) {
        setPostWorkoutCheckInGoal(goal, it)
    }
}
