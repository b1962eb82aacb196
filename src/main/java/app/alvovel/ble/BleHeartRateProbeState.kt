/*
 * Holds one immutable snapshot of a heart-rate sensor probe: scan and connection progress, GATT
 * capability flags, the latest reading with its timing and count, the found devices and the
 * diagnostic lines.
 */
package app.alvovel.ble

data class BleHeartRateProbeState(
    val scanning: Boolean = false,
    val checkingAddress: String? = null,
    val connectingAddress: String? = null,
    val connectedAddress: String? = null,
    val connectedName: String? = null,
    val connectedHasSavedSensor: Boolean = false,
    val connectedBonded: Boolean = false,
    val liveHeartRateServiceAvailable: Boolean = false,
    val notificationsEnabled: Boolean = false,
    val liveBpm: Int? = null,
    val lastSampleMs: Long = 0L,
    val samplesThisSession: Int = 0,
    val devices: List<BleHeartRateProbeDevice> = emptyList(),
    val heartRateCapable: BleHeartRateProbeDevice? = null,
    val lastDiagnostic: List<String> = emptyList(),
    val message: String = "Not tested yet.",
) {
    val connected: Boolean get() = connectedAddress != null
    /**
     * A connection that has not yet delivered a bpm value counts as connected but not streaming,
     * because this needs both an address and a reading.
     */
    val streaming: Boolean get() = connectedAddress != null && liveBpm != null
}
