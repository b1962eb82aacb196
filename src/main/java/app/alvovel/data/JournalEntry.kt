package app.alvovel.data

/** One yes/no journal answer for a day, with optional notes. */
data class JournalEntry(
    val deviceId: String,
    val day: String,
    val question: String,
    val answeredYes: Boolean,
    val notes: String? = null,
)
