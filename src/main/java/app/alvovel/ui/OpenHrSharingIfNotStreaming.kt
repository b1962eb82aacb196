package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.State

import app.alvovel.ble.BleHeartRateProbeState

/** Standard-HR hint box body: open Google Health heart-rate sharing only when
 *  the probe is NOT already streaming. */
private class OpenHrSharingIfNotStreaming(
    private val context: Context,
    private val standardLiveHr: State<BleHeartRateProbeState>,
) : () -> Unit {
    /**
     * Reads the probe state at tap time, so a tap during streaming does nothing.
     */
    override fun invoke() {
        if (!standardLiveHr.value.streaming) openGoogleHealthHeartRateSharing(context)
    }
}
