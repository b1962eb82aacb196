package app.alvovel.data

/** One event to store: ts in epoch seconds, kind names it, payloadJSON carries its data. */
data class EventEntry(
    val ts: Long,
    val kind: String,
    val payloadJSON: String,
)

/** Rows to store under one device id (WhoopRepository.insert). */
data class StreamBatch(
    val hr: List<HrRow> = emptyList(),
    val events: List<EventEntry> = emptyList(),
)
