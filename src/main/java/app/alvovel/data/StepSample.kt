package app.alvovel.data

/** Step-counter sample reported by a device. */
data class StepSample(
    val deviceId: String,
    val ts: Long,
    val counter: Int,
    val synced: Int = 0,
)
