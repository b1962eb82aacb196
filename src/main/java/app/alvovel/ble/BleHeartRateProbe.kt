package app.alvovel.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import java.util.UUID

internal fun selectAutomaticLiveHrCandidate(
    devices: List<BleHeartRateProbeDevice>,
    preferredAddress: String? = null,
): BleHeartRateProbeDevice? {
    val candidates = devices.filter { it.publicLiveHeartRateCandidate }
    // The preferred address wins first, then a single bonded candidate, then a single candidate.
    // If two or more match at a tier, the result is null rather than a guess.
    return candidates.firstOrNull { preferredAddress != null && it.address.equals(preferredAddress, ignoreCase = true) }
        ?: candidates.filter { it.bonded }.singleOrNull()
        ?: candidates.singleOrNull()
}

internal fun shouldPreferBond(name: String?): Boolean =
    name?.let { it.contains("fitbit", ignoreCase = true) || it.contains("pixel watch", ignoreCase = true) } == true

internal fun describeGatt(gatt: BluetoothGatt, hrChar: BluetoothGattCharacteristic): List<String> {
    // De-duplicated and sorted so the line reads the same whatever order the services were
    // discovered in.
    val shortIds = gatt.services.map { it.uuid.bluetoothShortId() }.distinct().sorted()
    return listOf(
        "HR char: ${describeCharacteristicProperties(hrChar.properties)}",
        "Services: ${shortIds.joinToString()}",
    )
}

private fun describeCharacteristicProperties(props: Int): String {
    val parts = mutableListOf<String>()
    if (props and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) parts += "notify"
    if (props and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) parts += "indicate"
    if (props and BluetoothGattCharacteristic.PROPERTY_READ != 0) parts += "read"
    if (props and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) parts += "write"
    if (props and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0) parts += "write-no-rsp"
    // When none of the listed bits is set, the raw value is shown in hex, so 32 becomes "0x20".
    return parts.joinToString().ifBlank { "0x${props.toString(16)}" }
}

internal fun formatDiagnosticValue(uuid: UUID, value: ByteArray): String = when (uuid) {
    BleHeartRateProbe.BODY_SENSOR_LOCATION_UUID ->
        bodySensorLocation(value.firstOrNull()?.toInt())
    // Masked to unsigned, so a byte of 0xC8 prints "200%" rather than "-56%".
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

internal fun parseHeartRateMeasurement(value: ByteArray): Int? {
    // A flags byte and at least one value byte are required.
    if (value.size < 2) return null
    // Bit 0 of the flags byte marks a 16-bit little-endian heart rate value.
    val bpm = if ((value[0].toInt() and 0x01) != 0) {
        if (value.size < 3) return null
        (value[1].toInt() and 0xff) or ((value[2].toInt() and 0xff) shl 8)
    } else {
        value[1].toInt() and 0xff
    }
    // Readings outside 30..240 return null. For example, bytes 01 48 00 decode to 72.
    return bpm.takeIf { it in 30..240 }
}

internal fun UUID.bluetoothShortId(): String {
    val text = toString()
    // Ids on the Bluetooth base UUID shrink to their 16-bit part, so
    // 0000180d-0000-1000-8000-00805f9b34fb becomes "180D". Other ids keep their first 8 hex
    // digits.
    return if (text.endsWith("-0000-1000-8000-00805f9b34fb", ignoreCase = true)) {
        text.substring(4, 8).uppercase()
    } else {
        text.take(8).uppercase()
    }
}
