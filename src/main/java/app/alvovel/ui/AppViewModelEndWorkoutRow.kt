package app.alvovel.ui

import app.alvovel.data.HrSample
import app.alvovel.data.WorkoutRow

/**
 * Returns the base row when there are at least two scoring samples;
 * otherwise fills it from the stored HR window, passing the pause windows.
 */
internal suspend fun AppViewModel.manualRowFromHr(
        scoringSamples: List<HrSample>,
        baseRow: WorkoutRow,
        pauseWindows: List<WorkoutPauseWindow>,
    ): WorkoutRow? {
        // Keep the already-computed heart-rate metrics; only fall back to the
        // stored HR window when too few scoring samples are available.
        return if (scoringSamples.size >= 2) baseRow
        else fillManualWorkoutFromHrWindow(baseRow, pauseWindows)
    }
