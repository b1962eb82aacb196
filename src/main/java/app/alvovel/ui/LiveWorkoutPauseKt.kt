@file:JvmName("LiveWorkoutPauseKt")

package app.alvovel.ui

import app.alvovel.data.HrSample
import app.alvovel.location.GpsSession

/** Elapsed active workout time in ms. Paused intervals do not advance the clock. */
internal fun activeWorkoutElapsedMs(
    startMs: Long,
    pauses: List<WorkoutPauseWindow>,
    pausedAtMs: Long?,
    nowMs: Long,
): Long {
    // Freezing at pausedAtMs stops the clock during the current pause; clamping keeps a clock
    // skewed before the start at zero.
    val endMs = (pausedAtMs ?: nowMs).coerceAtLeast(startMs)
    val pausedMs =
        pauses.sumOf { pause ->
            val from = pause.startMs.coerceIn(startMs, endMs)
            // Pauses are clipped to the active span, so overlap outside it or a pause ending
            // before it starts adds nothing.
            val to = pause.endMs.coerceIn(startMs, endMs)
            (to - from).coerceAtLeast(0L)
        }
    return (endMs - startMs - pausedMs).coerceAtLeast(0L)
}

/** Epoch-second HR samples with paused windows excluded and later samples shifted onto the active clock. */
internal fun activeWorkoutScoringSamples(
    samples: List<HrSample>,
    pauses: List<WorkoutPauseWindow>,
): List<HrSample> {
    if (samples.isEmpty() || pauses.isEmpty()) return samples
    // Empty or inverted pause windows are dropped so they neither exclude samples nor shift them.
    val sortedPauses = pauses.filter { it.endMs > it.startMs }.sortedBy { it.startMs }
    return samples.mapNotNull { sample ->
        val sampleMs = sample.ts * 1_000L
        if (sortedPauses.any { pause -> sampleMs >= pause.startMs && sampleMs < pause.endMs }) return@mapNotNull null
        val pausedBefore =
            sortedPauses.sumOf { pause ->
                when {
                    sampleMs <= pause.startMs -> 0L
                    // A sample after a finished pause moves back by that whole pause; a pause of
                    // 1500 ms shifts it back by 1 s, as whole seconds are used.
                    sampleMs >= pause.endMs -> pause.durationMs
                    else -> sampleMs - pause.startMs
                }
            }
        sample.copy(ts = sample.ts - (pausedBefore / 1_000L))
    }
}

/** Pauses the live workout: its clock, route and HR scoring stand still until it resumes. */
internal fun AppViewModel.pauseWorkout(nowMs: Long = System.currentTimeMillis()) {
    val w = _activeWorkout.value ?: return
    if (w.pausedAtMs != null) return
    if (w.gpsEnabled) GpsSession.pause(nowMs)
    val next = w.copy(pausedAtMs = nowMs)
    _activeWorkout.value = next
    persistActiveWorkout(next)
}

/** Resumes a paused live workout; the pause is kept as a closed window. */
internal fun AppViewModel.resumeWorkout(nowMs: Long = System.currentTimeMillis()) {
    val w = _activeWorkout.value ?: return
    val pausedAt = w.pausedAtMs ?: return
    if (w.gpsEnabled) GpsSession.resume(nowMs)
    val next = w.copy(pausedAtMs = null, pauseWindows = w.pauseWindows + WorkoutPauseWindow(pausedAt, nowMs))
    _activeWorkout.value = next
    persistActiveWorkout(next)
}
