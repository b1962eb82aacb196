package app.alvovel.data

/** A stored event: kind names it, payloadJSON carries its data. */
data class EventRow(
    val deviceId: String,
    val ts: Long,
    val kind: String,
    val payloadJSON: String,
    val synced: Int = 0,
)
