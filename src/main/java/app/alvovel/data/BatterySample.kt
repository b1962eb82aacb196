package app.alvovel.data

/** One battery reading from a device, with its sync flag. */
data class BatterySample(
    val deviceId: String,
    val ts: Long,
    /** SoC 0-100; null if not reported. */
    val soc: Double? = null,
    /** Battery voltage in millivolts, or null. */
    val mv: Int? = null,
    /** True if currently charging. */
    val charging: Boolean? = null,
    val synced: Int = 0,
)
