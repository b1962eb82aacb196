package app.alvovel.ui

import app.alvovel.location.GpsSession

internal suspend fun AppViewModel.observeGpsSession() {
    // Overlay live GPS state onto the open workout (track, distance, pace, pauses), then
    // persist it.
    GpsSession.state.collect { gps ->
        val cur = _activeWorkout.value ?: return@collect
        val next = cur.copy(
            track = gps.track,
            distanceM = gps.distanceM,
            paceSecPerKm = gps.paceSecPerKm,
            pausedAtMs = gps.pausedAtMs,
            pauseWindows = gps.pauseWindows.map {
                // Pause windows are copied field by field into the workout's own type.
                WorkoutPauseWindow(it.startMs, it.endMs)
            }
        )
        _activeWorkout.value = next
        // Every GPS emission is persisted, so the saved workout tracks the latest state.
        persistActiveWorkout(next)
    }
}
