package app.alvovel.data

/**
 * One raw respiratory-rate reading at [ts] for [deviceId].
 *
 * @param deviceId the strap that produced the reading.
 * @param ts reading time.
 * @param raw the raw respiratory-rate reading.
 * @param synced sync state flag, 0 by default.
 */
data class RespSample(
    val deviceId: String,
    val ts: Long,
    val raw: Int,
    val synced: Int = 0,
)
