package app.alvovel.analytics

/** A coach-chat answer drawn from Coach memory. */
data class CoachMemoryAnswer(val title: String, val body: String)
