package app.alvovel.ui

import app.alvovel.data.JournalEntry

/** Keys a journal entry by its day. */
internal object JournalViolationDay : (JournalEntry) -> String {
    /**
     * Same key as JournalDayOf; both return the entry's day unchanged.
     */
    override fun invoke(entry: JournalEntry): String = entry.day
}
