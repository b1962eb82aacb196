/*
 * Builds the strength-demand state for one day from a user's workout rows. resolve keeps only the
 * strength workouts and pairs each one with its nearest post-workout assessment and its stored
 * dose. It also adds the exercise names from the logged sets. The evidence is then split into the
 * given day and earlier days and passed to StrengthDemandModel.evaluate. dayKey must follow the
 * same 4 AM rollover in the same zone.
 */
package app.alvovel.data

import app.alvovel.analytics.PersonalDoseResponse
import app.alvovel.analytics.StrengthDemandModel
import java.time.Instant
import java.time.ZoneId
import java.util.Locale

class StrengthDemandResolver(private val repo: WhoopRepository) {
    suspend fun resolve(
        dayKey: String,
        workouts: List<WorkoutRow>,
        assessments: List<PostWorkoutAssessment>,
        tolerance: PersonalDoseResponse.Profile,
        zone: ZoneId = ZoneId.systemDefault(),
    ): StrengthDemandModel.State {
        val strength = workouts.filter { it.isStrength() }
        // Counts every strength workout on the day, even those dropped later for lacking an
        // assessment or dose.
        val strengthOnDay = strength.count { it.dayKey(zone) == dayKey }
        // If there are no strength workouts at all, evaluation is skipped.
        if (strength.isEmpty()) return StrengthDemandModel.State.EMPTY
        val doseStore = StrengthDoseStore(repo)
        val evidence = strength.mapNotNull { workout ->
            val sessionDay = workout.dayKey(zone)
            // Only an assessment taken within five minutes of the workout start counts as matching.
            val assessment = assessments.minByOrNull { kotlin.math.abs(it.workoutStartTs - workout.startTs) }
                ?.takeIf { kotlin.math.abs(it.workoutStartTs - workout.startTs) <= 300L }
                ?: return@mapNotNull null
            // Sessions without a stored dose are left out of the evidence.
            val dose = doseStore.load(sessionDay, workout.startTs) ?: return@mapNotNull null
            val sets = repo.strengthSets(workout.deviceId, workout.startTs)
            // Duration uses durationS when present and otherwise end minus start in seconds, so
            // 2700 s gives 45 minutes.
            StrengthDemandModel.SessionEvidence(
                day = sessionDay,
                workoutStartTs = workout.startTs,
                durationMinutes = (workout.durationS ?: (workout.endTs - workout.startTs).toDouble()) / 60.0,
                dose = dose,
                assessment = assessment,
                exerciseNames = sets.map { it.exerciseName }.filter { it.isNotBlank() }.toSet(),
            )
        }
        // ISO date strings sort like dates, so history holds only earlier days and later days fall
        // in neither list.
        return StrengthDemandModel.evaluate(
            recordedSessionsToday = strengthOnDay,
            today = evidence.filter { it.day == dayKey },
            history = evidence.filter { it.day < dayKey },
            tolerance = tolerance,
        )
    }

    // Days roll over at 4 AM local time, so late-night sessions count toward the previous day.
    private fun WorkoutRow.dayKey(zone: ZoneId): String =
        Instant.ofEpochSecond(startTs).atZone(zone).minusHours(4).toLocalDate().toString()

    /**
     * Substrings match without regard to case, so a sport named "Weightlifting" qualifies through
     * "weight".
     */
    private fun WorkoutRow.isStrength(): Boolean =
        deviceId == "lifting" ||
            "strength" in sport.lowercase(Locale.ROOT) ||
            "weight" in sport.lowercase(Locale.ROOT) ||
            "lifting" in sport.lowercase(Locale.ROOT) ||
            "resistance" in sport.lowercase(Locale.ROOT) ||
            "gym" in sport.lowercase(Locale.ROOT)
}
