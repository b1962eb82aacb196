/*
 * Gathers the evidence for one workout's adaptation receipt. It derives the workout's plan day,
 * loads that day's stored plan snapshot and post-workout assessment, fetches a heart-rate window
 * for cardio analysis, and passes all of it with the history lists to AdaptationReceipt.evaluate.
 * resolve returns only the result, while resolveEvidence also returns the plan, assessment and
 * cardio analysis it used. When persistCheckpoint is true, the result is saved as a checkpoint
 * keyed by plan day and start time.
 */
package app.alvovel.data

import app.alvovel.analytics.AdaptationReceipt
import app.alvovel.analytics.WorkoutCardioAnalysis
import java.time.Instant
import java.time.ZoneId

class AdaptationReceiptResolver(private val repo: WhoopRepository) {
    data class Evidence(
        val result: AdaptationReceipt.Result,
        val plan: WorkoutPlanSnapshot?,
        val assessment: PostWorkoutAssessment?,
        val cardio: WorkoutCardioAnalysis.Result
    )

    suspend fun resolve(
        row: WorkoutRow,
        days: List<DailyMetric>,
        workouts: List<WorkoutRow>,
        nowEpochSec: Long = System.currentTimeMillis() / 1000,
        zone: ZoneId = ZoneId.systemDefault(),
        persistCheckpoint: Boolean = true
    ): AdaptationReceipt.Result = resolveEvidence(row, days, workouts, nowEpochSec, zone, persistCheckpoint).result

    suspend fun resolveEvidence(
        row: WorkoutRow,
        days: List<DailyMetric>,
        workouts: List<WorkoutRow>,
        nowEpochSec: Long = System.currentTimeMillis() / 1000,
        zone: ZoneId = ZoneId.systemDefault(),
        persistCheckpoint: Boolean = true
    ): Evidence {
        // Workout day rolls over at 4 AM local time
        val planLocalDate = Instant.ofEpochSecond(row.startTs).atZone(zone).minusHours(4L).toLocalDate().toString()
        // Because of the four-hour shift, a workout starting at 02:30 local time is filed under
        // the previous calendar day, and its plan, assessment and checkpoint all use that day.
        val plan = WorkoutPlanSnapshotStore(repo).load(planLocalDate, row.startTs)
        val assessment = WorkoutResponseStore(repo).load(planLocalDate, row.startTs)
        // The heart-rate window runs 135 seconds past the workout's end, so readings just after it
        // finishes are included.
        val window = repo.workoutHrWindow(row, row.endTs + 135L, 500_000)
        val cardio = WorkoutCardioAnalysis.evaluate(row, window.samples, window.sourceId)

        val input = AdaptationReceipt.Input(
            workout = row,
            plan = plan,
            assessment = assessment,
            cardio = cardio,
            dailyHistory = days,
            priorWorkouts = workouts,
            nowEpochSec = nowEpochSec,
            zone = zone
        )
        val evidence = AdaptationReceipt.evaluate(input)
        // With persistCheckpoint false, the receipt is evaluated but nothing is written.
        if (persistCheckpoint) {
            AdaptationReceiptCheckpointStore(repo).save(
                AdaptationReceiptCheckpointStore.from(evidence, planLocalDate, row.startTs, nowEpochSec)
            )
        }
        return Evidence(evidence, plan, assessment, cardio)
    }
}
