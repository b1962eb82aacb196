/*
 * Derives the display state of one workout from its stored row, an optional cardio analysis and an
 * optional post-workout assessment. resolve classifies the heart-rate evidence and computes a load
 * from duration and RPE. It also flags generated workouts for sport confirmation and picks a
 * response label. It keeps no state, so each result depends only on its arguments.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import app.alvovel.data.PostWorkoutAssessment
import app.alvovel.data.WorkoutGoal
import app.alvovel.data.WorkoutRow
import kotlin.math.roundToInt

/** Pure resolver for the identity, heart-rate and response state of a workout. */
object WorkoutLifecycle {
    enum class HrEvidence { MISSING, SUMMARY, CURVE }

    data class State(
        val identitySourceId: String,
        val hrSourceId: String?,
        val identityLabel: String,
        val hrLabel: String,
        val responseLabel: String,
        val reportedLoadPoints: Int?,
        val strengthLoadPoints: Int?,
        val needsSportConfirmation: Boolean,
        val safetyReview: Boolean,
        val hrEvidence: HrEvidence,
    )

    fun resolve(
        row: WorkoutRow,
        cardio: WorkoutCardioAnalysis.Result?,
        assessment: PostWorkoutAssessment?,
    ): State {
        /**
         * A workout counts as generated, and so needs sport confirmation, when its device is
         * computed, its source ends with "-alvovel", or its sport is "detected".
         */
        val generated = BodySourceIds.isComputed(row.deviceId) ||
            row.source.endsWith("-alvovel") ||
            row.sport.equals("detected", ignoreCase = true)
        /**
         * A measured cardio result outranks the row's summary values. A cardio result that is not
         * measured falls through to the row's average or maximum HR.
         */
        val hrEvidence = when {
            cardio?.evidence == WorkoutCardioAnalysis.Evidence.MEASURED -> HrEvidence.CURVE
            row.avgHr != null || row.maxHr != null -> HrEvidence.SUMMARY
            else -> HrEvidence.MISSING
        }
        /**
         * The stored duration wins. Otherwise the end minus start difference is treated as
         * seconds, and a negative span is clamped to zero.
         */
        val minutes = ((row.durationS ?: (row.endTs - row.startTs).toDouble()) / 60.0).coerceAtLeast(0.0)
        /**
         * Load is minutes times RPE, with RPE clamped to 1..10, then rounded. For example, 45
         * minutes at RPE 7 gives 315, and an RPE of 12 counts as 10.
         */
        val reported = assessment?.let { (minutes * it.rpe.coerceIn(1, 10)).roundToInt() }
        val strengthLike = assessment?.goal == WorkoutGoal.STRENGTH ||
            row.sport.contains("strength", true) || row.sport.contains("weight", true) || row.sport.contains("lift", true)
        /**
         * Strength load repeats the reported load only when the goal is strength, or the sport
         * name contains strength, weight or lift in any letter case.
         */
        val strength = reported?.takeIf { strengthLike }

        return State(
            identitySourceId = BodySourceIds.baseSource(row.deviceId),
            hrSourceId = cardio?.sourceId,
            identityLabel = if (generated) "Confirm sport" else "Confirmed",
            hrLabel = when (hrEvidence) {
                HrEvidence.CURVE -> "HR curve"
                HrEvidence.SUMMARY -> "HR summary"
                HrEvidence.MISSING -> "No workout HR"
            },
            responseLabel = when {
                // Pain takes priority over a technique concern when both are set, while
                // safetyReview is raised by either one.
                assessment?.painDuringOrAfter == true -> "Pain reported"
                assessment?.techniqueConcern == true -> "Technique concern"
                assessment != null -> "Response logged"
                else -> "Add rating"
            },
            reportedLoadPoints = reported,
            strengthLoadPoints = strength,
            needsSportConfirmation = generated,
            safetyReview = assessment?.painDuringOrAfter == true || assessment?.techniqueConcern == true,
            hrEvidence = hrEvidence,
        )
    }
}
