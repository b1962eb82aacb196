package app.alvovel.ui

import kotlinx.coroutines.flow.collect

internal suspend fun watchBleState(viewModel: AppViewModel) {
    // Tracks the previous bonded flag so housekeeping runs only on the false-to-true edge, not on
    // every emission while bonded.
    var lastBondedForWr = false
    viewModel.ble.state.collect { live ->
        live.heartRate?.let { viewModel.ingestHr(it.toInt()) }
        viewModel.coachZone(live)
        // Post-connect housekeeping: each time we reach bonded state
        // (initial connect or reconnect), re-apply the smart alarm if it is
        // enabled and remember the connected device.
        if (live.bonded && !lastBondedForWr) {
            if (viewModel._smartAlarmEnabled.value) viewModel.applySmartAlarm()
            viewModel.ble.getLastDeviceAddress()?.let { addr ->
                AlvovelPrefs.setLastDevice(viewModel.appContext, addr, viewModel._selectedModel.value)
            }
        }
        // Updated on every emission, so dropping the bond re-arms the edge for the next reconnect.
        lastBondedForWr = live.bonded
    }
}
