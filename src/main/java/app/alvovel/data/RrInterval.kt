package app.alvovel.data

/** RR interval in milliseconds. */
data class RrInterval(
    val deviceId: String,
    val ts: Long,
    val rrMs: Int,
    val synced: Int = 0,
)
