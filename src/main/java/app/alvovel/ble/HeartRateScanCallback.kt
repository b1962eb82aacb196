/*
 * Passes BLE scan results to the probe, one at a time or in batches, and on scan failure marks
 * scanning stopped with a retry message. Each callback first compares its generation with
 * probe.scanGeneration, so callbacks from a superseded scan change nothing.
 */
package app.alvovel.ble

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult

@Suppress("DEPRECATION")
class HeartRateScanCallback(
    private val generation: Long,
    private val probe: BleHeartRateProbe,
) : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        if (generation != probe.scanGeneration) return
        probe.record(result)
    }

    override fun onBatchScanResults(results: MutableList<ScanResult>) {
        if (generation != probe.scanGeneration) return
        results.forEach { probe.record(it) }
    }

    override fun onScanFailed(errorCode: Int) {
        if (generation != probe.scanGeneration) return
        probe._state.value = probe._state.value.copy(
            scanning = false,
            message = "BLE scan failed ($errorCode). Try toggling Bluetooth and scanning again.",
        )
    }
}
