package app.alvovel.data

/**
 * One raw respiratory-rate reading.
 *
 * @param ts reading time.
 * @param raw the raw respiratory-rate reading.
 */
data class RespRow(
    val ts: Long,
    val raw: Int,
)
