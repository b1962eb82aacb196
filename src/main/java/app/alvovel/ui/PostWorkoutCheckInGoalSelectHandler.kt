/*
 * A file-private WorkoutGoal callback that passes each goal and the held state to
 * setPostWorkoutCheckInGoal, just as PostWorkoutCheckInGoalHandler does.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.WorkoutGoal

private class PostWorkoutCheckInGoalSelectHandler(
    private val goal: MutableState<WorkoutGoal>
) : (WorkoutGoal) -> Unit {
    override fun invoke(it: WorkoutGoal) {
        setPostWorkoutCheckInGoal(goal, it)
    }
}
