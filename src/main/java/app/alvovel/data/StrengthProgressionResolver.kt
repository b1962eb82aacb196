/*
 * Builds progression and exercise-intelligence states for one exercise from the repository's
 * recent "lifting" sets. resolve groups those sets into sessions by workout start, attaches each
 * session's stored workout response, and passes the sessions with the tolerance profile to the
 * progression model.
 */
package app.alvovel.data

import app.alvovel.analytics.PersonalDoseResponse
import app.alvovel.analytics.StrengthExerciseIntelligence
import app.alvovel.analytics.StrengthProgressionModel
import java.time.Instant
import java.time.ZoneId

class StrengthProgressionResolver(private val repo: WhoopRepository) {
    suspend fun exerciseIntelligence(
        exerciseName: String,
    ): StrengthExerciseIntelligence.State =
        StrengthExerciseIntelligence.evaluate(
            repo.recentStrengthSets("lifting", exerciseName),
        )

    suspend fun resolve(
        exerciseName: String,
        tolerance: PersonalDoseResponse.Profile?,
        zone: ZoneId = ZoneId.systemDefault(),
    ): StrengthProgressionModel.State {
        val rows = repo.recentStrengthSets("lifting", exerciseName)
        val responses = WorkoutResponseStore(repo)
        // The day key shifts the start back four hours in the given zone before taking the date. A
        // start at 02:30 local on the 10th therefore looks up its response under the 9th.
        val sessions = rows
            .groupBy { it.workoutStartTs }
            .map { (startTs, sessionRows) ->
                StrengthProgressionModel.Session(
                    workoutStartTs = startTs,
                    sets = sessionRows,
                    assessment = responses.load(
                        day = Instant.ofEpochSecond(startTs).atZone(zone).minusHours(4).toLocalDate().toString(),
                        workoutStartTs = startTs,
                    ),
                )
            }
        // tolerance may be null and is passed to the model unchanged.
        return StrengthProgressionModel.evaluate(sessions, tolerance)
    }
}
