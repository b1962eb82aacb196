package app.alvovel.ui

import android.util.Log
import app.alvovel.analytics.Sport
import kotlinx.coroutines.CoroutineScope

/**
 * Only the coach memory is touched here; the scope parameter is not used.
 */
internal suspend fun AppViewModel.startWorkoutBody(scope: CoroutineScope, startedAt: Long, sport: Sport) {
    // Records the workout start in the coach memory store. Best-effort: a failure is only logged.
    runCatching {
        coachMemoryStore.recordWorkoutStarted(
            timestampEpochSec = startedAt / 1000L,
            sport = sport.name,
            goal = profileStore.trainingGoal,
            sourceId = standardLiveHr.value.connectedName,
        )
    }.onFailure { Log.w("AlvovelCoach", "Workout-start memory failed", it) }
}
