package app.alvovel.ui

import app.alvovel.data.JournalEntry

/** Keys a journal entry by its day. */
internal object JournalDayOf : (JournalEntry) -> String {
    /**
     * Returns the day string as stored; entries sharing a day get the same key.
     */
    override fun invoke(entry: JournalEntry): String = entry.day
}
