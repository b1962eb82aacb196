/*
 * Finds a standard Bluetooth LE heart-rate sensor, streams its readings and publishes scan
 * results, connection progress and readings through a single StateFlow. connectLiveHeartRate
 * starts a timed scan; record merges each advertisement into the device list, and finishScan picks
 * one candidate and connects to it. The internal handlers take GATT events in a fixed order:
 * notification setup, then queued diagnostic reads, then heart-rate packets. Scan and connection
 * generation counters let stale callbacks be told apart. The wanted flag decides whether radio-on
 * and recovery start a new scan. Top-level helpers parse measurements and format diagnostics.
 */
package app.alvovel.ble

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import app.alvovel.data.WhoopRepository
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal fun selectAutomaticLiveHrCandidate(
    devices: List<BleHeartRateProbeDevice>,
    preferredAddress: String? = null,
): BleHeartRateProbeDevice? {
    // A saved address wins even if that device is not bonded. Otherwise exactly one bonded
    // candidate, then exactly one candidate overall, is required. Example: two unbonded candidates
    // and no saved match gives null.
    val candidates = devices.filter { it.publicLiveHeartRateCandidate }
    // With two bonded candidates the bonded filter yields null, and candidates.singleOrNull is
    // also null, so no device is picked.
    return candidates.firstOrNull { preferredAddress != null && it.address.equals(preferredAddress, ignoreCase = true) }
        ?: candidates.filter { it.bonded }.singleOrNull()
        ?: candidates.singleOrNull()
}

/**
 * Case-insensitive match on two fixed name substrings; a null name gives false.
 */
internal fun shouldPreferBond(name: String?): Boolean =
    name?.let { it.contains("fitbit", ignoreCase = true) || it.contains("pixel watch", ignoreCase = true) } == true

internal fun describeGatt(gatt: BluetoothGatt, hrChar: BluetoothGattCharacteristic): List<String> {
    // Duplicates are removed and the IDs sorted, so the line is stable across service discovery
    // order.
    val shortIds = gatt.services.map { it.uuid.bluetoothShortId() }.distinct().sorted()
    return listOf(
        "HR char: ${describeCharacteristicProperties(hrChar.properties)}",
        "Services: ${shortIds.joinToString()}",
    )
}

/**
 * Example: properties 0x12 (notify plus read) gives "notify, read". A mask with none of the five
 * bits, such as 0x1, falls back to "0x1".
 */
private fun describeCharacteristicProperties(props: Int): String {
    val parts = mutableListOf<String>()
    if (props and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) parts += "notify"
    if (props and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) parts += "indicate"
    if (props and BluetoothGattCharacteristic.PROPERTY_READ != 0) parts += "read"
    if (props and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) parts += "write"
    if (props and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0) parts += "write-no-rsp"
    return parts.joinToString().ifBlank { "0x${props.toString(16)}" }
}

internal fun formatDiagnosticValue(uuid: UUID, value: ByteArray): String = when (uuid) {
    BleHeartRateProbe.BODY_SENSOR_LOCATION_UUID ->
        bodySensorLocation(value.firstOrNull()?.toInt())
    BleHeartRateProbe.BATTERY_LEVEL_UUID ->
        value.firstOrNull()?.let { "${it.toInt() and 0xff}%" } ?: "empty"
    BleHeartRateProbe.MANUFACTURER_NAME_UUID,
    BleHeartRateProbe.MODEL_NUMBER_UUID,
    -> value.toString(Charsets.UTF_8).trim().ifBlank { "empty" }
    else -> value.joinToString(" ") { "%02X".format(it) }.ifBlank { "empty" }
}

internal fun bodySensorLocation(code: Int?): String = when (code) {
    null -> "empty"
    0 -> "Other"
    1 -> "Chest"
    2 -> "Wrist"
    3 -> "Finger"
    4 -> "Hand"
    5 -> "Ear"
    6 -> "Foot"
    else -> "Unknown $code"
}

/**
 * Byte 0 is the flags byte and the value follows it. Example: [0x00, 0x48] gives 72; [0x01, 0x2C,
 * 0x01] gives 300, which is then rejected.
 */
internal fun parseHeartRateMeasurement(value: ByteArray): Int? {
    if (value.size < 2) return null
    // Bit 0 of the flags byte marks a 16-bit little-endian heart rate value.
    val bpm = if ((value[0].toInt() and 0x01) != 0) {
        // A 16-bit flag with only two bytes is a truncated packet and yields null.
        if (value.size < 3) return null
        (value[1].toInt() and 0xff) or ((value[2].toInt() and 0xff) shl 8)
    } else {
        value[1].toInt() and 0xff
    }
    // Readings outside 30..240 are dropped as null, so callers never publish them.
    return bpm.takeIf { it in 30..240 }
}

internal fun UUID.bluetoothShortId(): String {
    val text = toString()
    // UUIDs on the Bluetooth base UUID shrink to their 16-bit part, e.g. 0000180d-... gives
    // "180D". Any other UUID gives its first eight hex digits in upper case.
    return if (text.endsWith("-0000-1000-8000-00805f9b34fb", ignoreCase = true)) {
        text.substring(4, 8).uppercase()
    } else {
        text.take(8).uppercase()
    }
}

/**
 * Client of the standard Bluetooth heart-rate service (0x180D) for live workout heart rate: scans,
 * picks a sensor with [selectAutomaticLiveHrCandidate], subscribes to the measurement
 * characteristic and publishes everything in [state]. Readings are cached in the repository.
 */
@SuppressLint("MissingPermission")
class BleHeartRateProbe(
    context: Context,
    private val repository: WhoopRepository,
) {
    private val appContext = context.applicationContext
    /**
     * Every state change copies this value. Writers on different threads can therefore overwrite
     * each other's copy, since nothing locks the read-modify-write.
     */
    internal val _state = MutableStateFlow(BleHeartRateProbeState())
    val state: StateFlow<BleHeartRateProbeState> = _state.asStateFlow()
    /**
     * Holds only the address of the last sensor that delivered a valid reading.
     */
    internal val prefs: SharedPreferences = appContext.getSharedPreferences("alvovel_live_hr", Context.MODE_PRIVATE)
    /**
     * Scan timeouts and recovery delays are posted here, so they run on the main thread.
     */
    internal val main = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob keeps one failed cache write from cancelling the scope and later writes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Bumped on every scan and every connection; callbacks of older ones are ignored. */
    @Volatile internal var scanGeneration = 0L
        private set
    @Volatile internal var gattGeneration = 0L
        private set
    /**
     * Used only for the status message shown while readings arrive.
     */
    @Volatile internal var streamingName: String? = null
        private set

    /** True from [connectLiveHeartRate] until [release]; only then does the probe reconnect. */
    @Volatile private var wanted = false
    @Volatile private var gatt: BluetoothGatt? = null
    /**
     * A separate slot from gatt, so checking a device never closes the streaming connection.
     */
    @Volatile private var checkGatt: BluetoothGatt? = null
    private var scanCallback: HeartRateScanCallback? = null
    /**
     * Guarded by synchronizing on itself, because GATT callbacks and closeGatt may touch it from
     * different threads.
     */
    private val pendingReads = ArrayDeque<DiagnosticRead>()

    private val adapter get() = appContext.getSystemService(BluetoothManager::class.java)?.adapter

    /** Finds and streams a live-HR sensor, keeping it connected until [release]. */
    fun connectLiveHeartRate() {
        wanted = true
        // Repeated calls while connected or scanning only set wanted and do not restart anything.
        if (gatt != null || _state.value.scanning) return
        startScan()
    }

    /** Stops scanning and streaming; late callbacks of the closed connection are ignored. */
    fun release() {
        // Cleared before dropping, so a pending recovery or scan finish sees wanted false and does
        // not reconnect.
        wanted = false
        dropConnection(_state.value.message)
    }

    fun onBluetoothRadioOn() {
        if (wanted && gatt == null) startScan()
    }

    /**
     * wanted is left unchanged here, so onBluetoothRadioOn can start scanning again.
     */
    fun onBluetoothRadioOff() = dropConnection("Bluetooth is off.")

    /** Shared by release and radio-off; the message says why (release keeps the current one). */
    private fun dropConnection(message: String) {
        stopScan()
        // Bumping the generation before closing makes the old connection's callbacks stale.
        gattGeneration++
        closeGatt()
        _state.value = _state.value.copy(
            scanning = false, connectingAddress = null, connectedAddress = null, connectedName = null,
            notificationsEnabled = false, liveBpm = null, message = message,
        )
    }

    /** Opens a one-shot connection that tells whether [address] offers the heart-rate service. */
    fun checkDevice(address: String) {
        // Returns silently when the connect permission is missing or the address is invalid;
        // checkingAddress is then not set.
        val device = bluetoothDevice(address) ?: return
        // Only one check connection is kept; a new check closes the previous one.
        checkGatt?.close()
        _state.value = _state.value.copy(checkingAddress = address, message = "Checking services...")
        val known = _state.value.devices.firstOrNull { it.address == address }
        checkGatt = runCatching {
            device.connectGatt(appContext, false, HeartRateServiceCheckCallback(this, address, known), BluetoothDevice.TRANSPORT_LE)
        }.getOrNull()
    }

    private fun startScan() {
        val scanner = adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner
        // From API 31 scanning needs BLUETOOTH_SCAN; earlier versions need fine location.
        if (scanner == null || !hasPermission(if (Build.VERSION.SDK_INT >= 31) Manifest.permission.BLUETOOTH_SCAN else Manifest.permission.ACCESS_FINE_LOCATION)) {
            _state.value = _state.value.copy(scanning = false, message = "Turn on Bluetooth and allow nearby devices to find a live HR sensor.")
            return
        }
        // Unregisters any earlier callback so two scans never report into the list at once.
        stopScan()
        val generation = ++scanGeneration
        val callback = HeartRateScanCallback(generation, this)
        // The list is cleared so finishScan chooses only among devices seen in this window.
        _state.value = _state.value.copy(scanning = true, devices = emptyList(), message = "Looking for live heart-rate sensors...")
        val started = runCatching {
            // A null filter reports every advertiser; record and selection do the heart-rate
            // filtering.
            scanner.startScan(null, ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback)
        }.isSuccess
        if (!started) {
            _state.value = _state.value.copy(scanning = false, message = "BLE scan could not start.")
            return
        }
        scanCallback = callback
        // The captured generation keeps an older scan's timeout from ending a newer scan early.
        main.postDelayed({ if (generation == scanGeneration) finishScan() }, SCAN_WINDOW_MS)
    }

    private fun stopScan() {
        val callback = scanCallback ?: return
        // Cleared before stopping, so a second call is a no-op; runCatching absorbs errors such as
        // a disabled adapter.
        scanCallback = null
        runCatching { adapter?.bluetoothLeScanner?.stopScan(callback) }
    }

    /** Ends the scan window: connects the automatic candidate, or says why there is none. */
    private fun finishScan() {
        stopScan()
        val current = _state.value.copy(scanning = false)
        // The saved preferred address lets a previously streamed sensor win when several
        // candidates are present.
        val pick = selectAutomaticLiveHrCandidate(current.devices, prefs.getString(PREFERRED_ADDRESS, null))
        _state.value = when {
            // A successful pick keeps the current message; connect replaces it with "Connecting to
            // ...".
            pick != null -> current
            current.devices.none { it.publicLiveHeartRateCandidate } ->
                current.copy(message = "No standard live-HR sensor found. Wake the sensor and try again.")
            else -> current.copy(message = "Several live-HR sensors found. Keep only one nearby and try again.")
        }
        // release does not bump scanGeneration, so this timeout can still run after it; the wanted
        // check stops it connecting.
        if (pick != null && wanted) connect(pick.address, pick.displayName)
    }

    internal fun record(result: ScanResult) {
        val record = result.scanRecord
        val serviceIds = record?.serviceUuids.orEmpty().map { it.uuid }
        val manufacturer = record?.manufacturerSpecificData
        val device = BleHeartRateProbeDevice(
            name = record?.deviceName ?: runCatching { result.device.name }.getOrNull().orEmpty(),
            address = result.device.address,
            rssi = result.rssi,
            advertisesHeartRate = HEART_RATE_SERVICE_UUID in serviceIds,
            serviceShortIds = serviceIds.map { it.bluetoothShortId() },
            manufacturerIds = (0 until (manufacturer?.size() ?: 0)).map { "%04X".format(manufacturer!!.keyAt(it)) },
            lastSeenMs = System.currentTimeMillis(),
            bonded = runCatching { result.device.bondState == BluetoothDevice.BOND_BONDED }.getOrDefault(false),
        )
        val current = _state.value
        // A new advertisement replaces the earlier entry for the same address, so each device
        // appears once with its latest RSSI.
        val devices = (current.devices.filterNot { it.address == device.address } + device)
            .sortedWith(RssiThenComparator(AdvertisesHeartRateThenComparator(PublicCandidateDescendingComparator())))
        _state.value = current.copy(devices = devices)
    }

    private fun connect(address: String, name: String) {
        val device = bluetoothDevice(address) ?: return
        // Closing and then bumping the generation makes the new callback the only current one.
        closeGatt()
        val generation = ++gattGeneration
        streamingName = name
        _state.value = _state.value.copy(connectingAddress = address, liveBpm = null, message = "Connecting to $name...")
        gatt = runCatching {
            device.connectGatt(appContext, false, LiveHeartRateGattCallback(generation, this, address, device), BluetoothDevice.TRANSPORT_LE)
        }.getOrNull()
        // A connect call that throws or returns null is reported at once as a failure.
        if (gatt == null) finishStreamingFailure("Could not connect to $name.")
    }

    private fun bluetoothDevice(address: String): BluetoothDevice? {
        if (Build.VERSION.SDK_INT >= 31 && !hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) return null
        // getRemoteDevice rejects malformed addresses with an exception, which becomes null here.
        return runCatching { adapter?.getRemoteDevice(address) }.getOrNull()
    }

    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED

    internal fun closeGatt() {
        val open = gatt
        // The field is cleared before close, and pending reads are emptied. Late read callbacks
        // then find no matching entry and are dropped.
        gatt = null
        synchronized(pendingReads) { pendingReads.clear() }
        runCatching { open?.close() }
    }

    /** While live HR is wanted, a lost sensor is looked for again after a short pause. */
    internal fun scheduleAutomaticRecovery() {
        // The conditions are checked again when the delay expires, so a release, new connection or
        // running scan in between cancels the rescan.
        main.postDelayed({ if (wanted && gatt == null && !_state.value.scanning) startScan() }, RECOVERY_DELAY_MS)
    }

    internal fun finishStreamingFailure(message: String) {
        // Unlike dropConnection, this neither bumps the generation nor changes scanning.
        closeGatt()
        _state.value = _state.value.copy(
            connectingAddress = null, connectedAddress = null, connectedName = null,
            notificationsEnabled = false, liveBpm = null, message = message,
        )
    }

    internal fun finishCheck(address: String, advertisesHeartRateService: Boolean, message: String) {
        runCatching { checkGatt?.close() }
        checkGatt = null
        val current = _state.value
        val devices = current.devices.map {
            // A check can only set advertisesHeartRate to true; a negative result never clears it.
            if (it.address == address && advertisesHeartRateService) it.copy(advertisesHeartRate = true) else it
        }
        _state.value = current.copy(
            checkingAddress = null,
            devices = devices,
            heartRateCapable = devices.firstOrNull { it.address == address && advertisesHeartRateService } ?: current.heartRateCapable,
            message = message,
        )
    }

    internal fun enableHeartRateNotifications(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic): Boolean {
        if (!gatt.setCharacteristicNotification(characteristic, true)) return false
        val cccd = characteristic.getDescriptor(CLIENT_CONFIG_UUID) ?: return false
        // Notify is chosen whenever it is supported; indicate only when notify is absent.
        val value = if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        } else {
            BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        }
        // From API 33 writeDescriptor takes the value and returns a status code; earlier versions
        // set the descriptor value first and return a Boolean.
        return if (Build.VERSION.SDK_INT >= 33) {
            gatt.writeDescriptor(cccd, value) == BluetoothStatusCodes.SUCCESS
        } else {
            @Suppress("DEPRECATION")
            cccd.value = value
            @Suppress("DEPRECATION")
            gatt.writeDescriptor(cccd)
        }
    }

    /** Once notifications are on, the diagnostic characteristics are read one at a time. */
    internal fun handleDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        // Only the client configuration descriptor matters; other descriptor writes are ignored.
        if (descriptor.uuid != CLIENT_CONFIG_UUID) return
        val enabled = status == BluetoothGatt.GATT_SUCCESS
        _state.value = _state.value.copy(notificationsEnabled = enabled)
        if (!enabled) return
        synchronized(pendingReads) {
            pendingReads.clear()
            // The queue is refilled in DIAGNOSTIC_READS order each time notifications are enabled.
            pendingReads.addAll(DIAGNOSTIC_READS)
        }
        readNextDiagnostic(gatt)
    }

    internal fun handleDiagnosticRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray?, status: Int) {
        val read = synchronized(pendingReads) {
            // Matching is by characteristic UUID, so reads that this queue did not request, or
            // that arrive after closeGatt, fall through to return.
            pendingReads.firstOrNull { it.characteristicUuid == characteristic.uuid }?.also { pendingReads.remove(it) }
        } ?: return
        // A failed read adds no line, but the chain still moves on to the next entry.
        if (status == BluetoothGatt.GATT_SUCCESS && value != null) {
            val line = "${read.label}: ${formatDiagnosticValue(characteristic.uuid, value)}"
            _state.value = _state.value.copy(lastDiagnostic = _state.value.lastDiagnostic + line)
        }
        readNextDiagnostic(gatt)
    }

    private fun readNextDiagnostic(gatt: BluetoothGatt) {
        // The entry in flight stays at the head until its callback removes it, so only one read is
        // started at a time.
        while (true) {
            val next = synchronized(pendingReads) { pendingReads.firstOrNull() } ?: return
            val characteristic = gatt.getService(next.serviceUuid)?.getCharacteristic(next.characteristicUuid)
            // A missing service or characteristic, or a read that fails to start, removes that
            // entry and tries the next. Example: without a battery service, Battery is skipped and
            // Manufacturer is read.
            if (characteristic != null && runCatching { gatt.readCharacteristic(characteristic) }.getOrDefault(false)) return
            synchronized(pendingReads) { pendingReads.remove(next) }
        }
    }

    /** A valid reading becomes the live BPM; the first one makes this sensor the preferred one. */
    internal fun handleHeartRatePacket(value: ByteArray?) {
        val bpm = value?.let(::parseHeartRateMeasurement) ?: return
        val now = System.currentTimeMillis()
        val current = _state.value
        current.connectedAddress?.let { address ->
            if (prefs.getString(PREFERRED_ADDRESS, null) != address) prefs.edit().putString(PREFERRED_ADDRESS, address).apply()
        }
        _state.value = current.copy(
            liveBpm = bpm,
            lastSampleMs = now,
            samplesThisSession = current.samplesThisSession + 1,
            liveHeartRateServiceAvailable = true,
            message = "Live HR from ${streamingName ?: "sensor"}.",
        )
        // The cache gets whole seconds, e.g. 12_345 ms gives 12, written off the calling thread.
        scope.launch { cacheLiveHeartRateSample(repository, now / 1000L, bpm) }
    }

    companion object {
        val HEART_RATE_SERVICE_UUID: UUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")
        val HEART_RATE_MEASUREMENT_UUID: UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb")
        val BODY_SENSOR_LOCATION_UUID: UUID = UUID.fromString("00002a38-0000-1000-8000-00805f9b34fb")
        val BATTERY_LEVEL_UUID: UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")
        val MANUFACTURER_NAME_UUID: UUID = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb")
        val MODEL_NUMBER_UUID: UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb")
        private val BATTERY_SERVICE_UUID: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        private val DEVICE_INFORMATION_UUID: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
        private val CLIENT_CONFIG_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        /**
         * The list order sets the order of reads and of the diagnostic lines.
         */
        private val DIAGNOSTIC_READS = listOf(
            DiagnosticRead(HEART_RATE_SERVICE_UUID, BODY_SENSOR_LOCATION_UUID, "Sensor location"),
            DiagnosticRead(BATTERY_SERVICE_UUID, BATTERY_LEVEL_UUID, "Battery"),
            DiagnosticRead(DEVICE_INFORMATION_UUID, MANUFACTURER_NAME_UUID, "Manufacturer"),
            DiagnosticRead(DEVICE_INFORMATION_UUID, MODEL_NUMBER_UUID, "Model"),
        )
        private const val PREFERRED_ADDRESS = "preferred_address"
        /**
         * Length of each scan before finishScan chooses a device.
         */
        private const val SCAN_WINDOW_MS = 10_000L
        private const val RECOVERY_DELAY_MS = 5_000L
    }
}
