/*
 * Holds one scanned device with its advertised services, manufacturer IDs, signal strength and
 * bond state. Its derived properties feed automatic selection and display text.
 */
package app.alvovel.ble

data class BleHeartRateProbeDevice(
    val name: String,
    val address: String,
    val rssi: Int,
    val advertisesHeartRate: Boolean,
    val serviceShortIds: List<String>,
    val manufacturerIds: List<String>,
    val lastSeenMs: Long,
    val bonded: Boolean = false,
) {
    val displayName: String
        get() = name.ifBlank { "Unnamed BLE device" }

    /**
     * True when either of two fixed service short IDs is advertised, compared case-insensitively.
     */
    val privateBandFingerprint: Boolean
        get() = serviceShortIds.any { it.equals("FD4B0001", ignoreCase = true) } ||
            serviceShortIds.any { it.equals("61080001", ignoreCase = true) }

    /**
     * Only devices that advertise the heart-rate service and lack those IDs are chosen
     * automatically.
     */
    val publicLiveHeartRateCandidate: Boolean
        get() = advertisesHeartRate && !privateBandFingerprint

    /**
     * Example: services 180D and 180F with manufacturer 0102 give "svc 180D, 180F · mfg 0102".
     */
    val fingerprint: String
        get() = listOf(
            serviceShortIds.takeIf { it.isNotEmpty() }?.joinToString(prefix = "svc "),
            manufacturerIds.takeIf { it.isNotEmpty() }?.joinToString(prefix = "mfg "),
        ).filterNotNull().joinToString(" · ").ifBlank { "no public fingerprint" }

    val sourceHint: String
        get() = if (privateBandFingerprint) "Private-band fingerprint" else "Standard BLE HR"
}
