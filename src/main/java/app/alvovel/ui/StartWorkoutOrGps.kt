package app.alvovel.ui

import androidx.compose.runtime.MutableState

import app.alvovel.analytics.Sport

/** Start-workout button body: with GPS on hand off to startWithGps; otherwise
 *  start without GPS + open the live screen now. */
internal class StartWorkoutOrGps(
    private val startWithGps: () -> Unit,
    private val vm: AppViewModel,
    private val gpsOn: MutableState<Boolean>,
    private val selected: MutableState<Sport>,
    private val showLiveWorkout: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only the non-GPS path opens the live screen here; startWithGps handles its own follow-up.
     */
    override fun invoke() {
        if (gpsOn.value) {
            startWithGps()
        } else {
            // Passes false because GPS is off on this path.
            vm.startWorkout(selected.value, false)
            showLiveWorkout.value = true
        }
    }
}
