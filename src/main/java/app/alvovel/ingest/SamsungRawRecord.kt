package app.alvovel.ingest

/**
 * One raw Samsung Health record, with its payload kept as a JSON string.
 */
data class SamsungRawRecord(
    val recordId: String,
    val type: String,
    val startTs: Long,
    val payloadJson: String,
)
