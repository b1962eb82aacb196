/*
 * Drives a live heart-rate connection in a fixed order: on connect it discovers services, finds
 * the measurement characteristic and asks the probe to enable notifications. It then records the
 * connected device in the probe's shared state and forwards measurement packets, descriptor writes
 * and diagnostic reads back to the probe. Every callback returns early when its generation no
 * longer matches probe.gattGeneration, so only the newest connection can change state. A
 * disconnect closes the GATT, clears the connection fields and schedules recovery.
 */
package app.alvovel.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.util.Log

@Suppress("OVERRIDE_DEPRECATION")
class LiveHeartRateGattCallback(
    private val generation: Long,
    private val probe: BleHeartRateProbe,
    private val address: String,
    private val device: BluetoothDevice,
) : BluetoothGattCallback() {
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        // Callbacks from a superseded connection are ignored.
        if (generation != probe.gattGeneration) return
        // Any non-success status ends streaming before newState is looked at.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            probe.finishStreamingFailure("Live HR connection failed (status $status).")
            return
        }
        // Only connected and disconnected are handled; intermediate states change nothing.
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                probe._state.value = probe._state.value.copy(
                    connectingAddress = address,
                    message = "Connected. Discovering live HR service...",
                )
                Log.i("BleHeartRateProbe", "Live HR GATT connected for ${probe.streamingName ?: "sensor"}")
                gatt.discoverServices()
            }

            BluetoothProfile.STATE_DISCONNECTED -> {
                val disconnectedName = probe.streamingName ?: "Live HR sensor"
                probe.closeGatt()
                probe._state.value = probe._state.value.copy(
                    connectingAddress = null,
                    connectedAddress = null,
                    connectedName = null,
                    notificationsEnabled = false,
                    liveBpm = null,
                    message = "$disconnectedName disconnected. Alvovel is looking for it again.",
                )
                probe.scheduleAutomaticRecovery()
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (generation != probe.gattGeneration) return
        if (status != BluetoothGatt.GATT_SUCCESS) {
            probe.finishStreamingFailure("Could not discover live HR services (status $status).")
            return
        }
        Log.i("BleHeartRateProbe", "Live HR services discovered for ${probe.streamingName ?: "sensor"}")
        // A missing service and a missing characteristic both give null and end streaming with the
        // same message.
        val characteristic = gatt.getService(BleHeartRateProbe.HEART_RATE_SERVICE_UUID)
            ?.getCharacteristic(BleHeartRateProbe.HEART_RATE_MEASUREMENT_UUID)
        if (characteristic == null) {
            probe.finishStreamingFailure("${probe.streamingName ?: "This device"} does not expose the live HR characteristic.")
            return
        }
        // The diagnostic snapshot is stored before subscribing, so it stays in state even if
        // subscription fails below.
        probe._state.value = probe._state.value.copy(lastDiagnostic = describeGatt(gatt, characteristic))
        // notificationsEnabled is not set here; this call only has to start the subscription.
        if (!probe.enableHeartRateNotifications(gatt, characteristic)) {
            probe.finishStreamingFailure("Could not subscribe to live HR notifications.")
            return
        }
        // liveHeartRateServiceAvailable starts false here and is set true only by the timer below.
        // connectedHasSavedSensor is true whenever the "preferred_address" key exists.
        probe._state.value = probe._state.value.copy(
            connectingAddress = null,
            connectedAddress = address,
            connectedName = probe.streamingName,
            connectedHasSavedSensor = probe.prefs.contains("preferred_address"),
            connectedBonded = device.bondState == BluetoothDevice.BOND_BONDED,
            liveHeartRateServiceAvailable = false,
            message = "Waiting for first live BPM from ${probe.streamingName ?: "sensor"}...",
        )
        // If no BPM has arrived after the grace period, explain what may be wrong.
        probe.main.postDelayed(
            {
                // State is read again when the 25000 ms timer fires. The message changes only if
                // this connection is still current, the same address is connected and no BPM is
                // recorded. A disconnect in between clears connectedAddress, so the timer then
                // does nothing.
                val latest = probe._state.value
                if (
                    generation == probe.gattGeneration &&
                    latest.connectedAddress == address &&
                    latest.liveBpm == null
                ) {
                    probe._state.value = latest.copy(
                        message = if (latest.notificationsEnabled) {
                            "Connected, but no BPM arrived. Open Google Health and confirm Share Heart Rate."
                        } else {
                            "Connected to ${probe.streamingName ?: "sensor"}, but Android has not confirmed live-HR notifications yet. Try waking the wearable or restarting Bluetooth."
                        },
                        liveHeartRateServiceAvailable = true,
                    )
                }
            },
            25000L,
        )
    }

    @Deprecated("Deprecated in Android 13; kept for older phones.")
    override fun onDescriptorWrite(
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int,
    ) {
        // Descriptor-write results go back to the probe, which handles the notification
        // subscription.
        if (generation != probe.gattGeneration) return
        probe.handleDescriptorWrite(gatt, descriptor, status)
    }

    /**
     * On older Android versions the packet is read from characteristic.value; any other
     * characteristic is ignored.
     */
    @Deprecated("Deprecated in Android 13; kept for older phones.")
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
    ) {
        if (generation != probe.gattGeneration) return
        if (characteristic.uuid == BleHeartRateProbe.HEART_RATE_MEASUREMENT_UUID) {
            probe.handleHeartRatePacket(characteristic.value)
        }
    }

    /**
     * Newer Android versions pass the bytes directly; only measurement packets are forwarded.
     */
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray,
    ) {
        if (generation != probe.gattGeneration) return
        if (characteristic.uuid == BleHeartRateProbe.HEART_RATE_MEASUREMENT_UUID) {
            probe.handleHeartRatePacket(value)
        }
    }

    /**
     * Read results are forwarded whatever their status, and handleDiagnosticRead receives the
     * status to decide.
     */
    @Deprecated("Deprecated in Android 13; kept for older phones.")
    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int,
    ) {
        if (generation != probe.gattGeneration) return
        probe.handleDiagnosticRead(gatt, characteristic, characteristic.value, status)
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray,
        status: Int,
    ) {
        if (generation != probe.gattGeneration) return
        probe.handleDiagnosticRead(gatt, characteristic, value, status)
    }
}
