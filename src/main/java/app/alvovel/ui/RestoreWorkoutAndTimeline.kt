/*
 * Runs the launch workout cloud restore and then the timeline sync, each in its own try, so a
 * failure in the first still lets the second run; both errors are only logged at debug level.
 */
package app.alvovel.ui

import android.util.Log
import app.alvovel.cloud.LongitudinalTimelineSync
import app.alvovel.cloud.WorkoutCloudContinuity

internal suspend fun AppViewModel.restoreWorkoutAndTimeline() {
    try {
        // Cloud failures are non-fatal; they are only logged.
        WorkoutCloudContinuity.sync(appContext, repository)
    } catch (cause: Throwable) {
        Log.d("AlvovelWorkoutCloud", "Launch workout restore deferred: ${cause.message}")
    }
    try {
        LongitudinalTimelineSync.syncIfEnabled(appContext, repository)
    } catch (cause: Throwable) {
        Log.d("AlvovelTimeline", "Launch timeline sync deferred: ${cause.message}")
    }
}
