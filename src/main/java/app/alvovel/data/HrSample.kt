package app.alvovel.data

/** Heart rate in beats per minute at epoch second ts. */
data class HrSample(
    val deviceId: String,
    val ts: Long,
    val bpm: Int,
    val synced: Int = 0,
)
