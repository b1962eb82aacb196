/*
 * Returns a journal entry's day as a Comparable key for ordering entries.
 */
package app.alvovel.ui

import app.alvovel.data.JournalEntry

internal object JournalDaySelector : (JournalEntry) -> Comparable<*> {
    override fun invoke(it: JournalEntry): Comparable<*> = it.day
}
