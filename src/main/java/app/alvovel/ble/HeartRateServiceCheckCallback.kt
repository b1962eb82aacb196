/*
 * Connects to one device to learn whether it offers the standard heart-rate GATT service, and
 * reports the answer through probe.finishCheck. A failed status or a disconnect ends the check as
 * false. A successful connect starts service discovery, and the answer is true only if discovery
 * succeeded and the service is present. The known entry supplies displayName for the message,
 * falling back to "This device".
 */
package app.alvovel.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothProfile

class HeartRateServiceCheckCallback(
    private val probe: BleHeartRateProbe,
    private val address: String,
    private val known: BleHeartRateProbeDevice?,
) : BluetoothGattCallback() {
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        when {
            // Status is tested before newState, so a failed connection reports its status code
            // even when newState is also disconnected.
            status != BluetoothGatt.GATT_SUCCESS -> {
                probe.finishCheck(
                    address = address,
                    advertisesHeartRateService = false,
                    message = "Could not connect to inspect services (status $status).",
                )
            }
            newState == BluetoothProfile.STATE_DISCONNECTED -> {
                probe.finishCheck(
                    address = address,
                    advertisesHeartRateService = false,
                    message = "Device disconnected before service discovery finished.",
                )
            }
            // Other states, such as connecting, fall through and leave the check open.
            newState == BluetoothProfile.STATE_CONNECTED -> gatt.discoverServices()
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        val advertisesHeartRateService = status == BluetoothGatt.GATT_SUCCESS &&
            gatt.getService(BleHeartRateProbe.HEART_RATE_SERVICE_UUID) != null
        probe.finishCheck(
            address = address,
            advertisesHeartRateService = advertisesHeartRateService,
            message = if (advertisesHeartRateService) {
                "${known?.displayName ?: "This device"} exposes standard live HR."
            } else {
                "${known?.displayName ?: "This device"} did not expose the standard heart-rate service."
            },
        )
    }
}
