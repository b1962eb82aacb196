package app.alvovel.ui

import androidx.compose.runtime.MutableState

import app.alvovel.analytics.Sport

/** Sport selection body: switching to a distance sport turns GPS ON by default
 *  (user can turn it off); a non-distance sport turns GPS OFF. */
internal class SelectSport(
    private val sport: Sport,
    private val selected: MutableState<Sport>,
    private val gpsOn: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Sets GPS every time a sport is picked, replacing any earlier manual toggle.
     */
    override fun invoke() {
        selected.value = sport
        gpsOn.value = sport.isDistanceSport
    }
}
