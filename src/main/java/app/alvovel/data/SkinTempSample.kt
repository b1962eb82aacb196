package app.alvovel.data

/** Raw skin-temperature sample. */
data class SkinTempSample(
    val deviceId: String,
    val ts: Long,
    val raw: Int,
    val synced: Int = 0,
)
