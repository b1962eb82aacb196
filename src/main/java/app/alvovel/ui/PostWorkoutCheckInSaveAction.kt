package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.PostWorkoutAssessment
import app.alvovel.data.WorkoutGoal
import app.alvovel.data.WorkoutRow
import kotlin.math.roundToInt

internal class PostWorkoutCheckInSaveAction(
    private val onSave: (PostWorkoutAssessment) -> Unit,
    private val row: WorkoutRow,
    private val rpe: MutableState<Float>,
    private val goal: MutableState<WorkoutGoal>,
    private val muscularFatigue: MutableState<Double>,
    private val sessionQuality: MutableState<Double>,
    private val pain: MutableState<Boolean>,
    private val techniqueConcern: MutableState<Boolean>
) : () -> Unit {
    /**
     * Builds one assessment from the current dialog state at the moment of saving. The slider RPE
     * is a Float and is rounded to the nearest Int, so 6.5 is stored as 7 and 6.4 as 6. The
     * record is keyed by the workout's start timestamp, not the save time, so it stays tied to
     * that session.
     */
    override fun invoke() {
        onSave(
            PostWorkoutAssessment(
                day = workoutDayKey(row),
                workoutStartTs = row.startTs,
                rpe = postWorkoutCheckInRpe(rpe).roundToInt(),
                goal = postWorkoutCheckInGoal(goal),
                muscularFatiguePct = postWorkoutCheckInMuscularFatigue(muscularFatigue),
                sessionQualityPct = postWorkoutCheckInSessionQuality(sessionQuality),
                painDuringOrAfter = postWorkoutCheckInPain(pain),
                techniqueConcern = postWorkoutCheckInTechniqueConcern(techniqueConcern)
            )
        )
    }
}
