package app.alvovel.ui

import androidx.compose.runtime.MutableState

/** GPS pill body: toggle GPS on or off. */
internal class ToggleGps(
    private val gpsOn: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Flips the current value; each tap alternates on and off.
     */
    override fun invoke() {
        gpsOn.value = !gpsOn.value
    }
}
