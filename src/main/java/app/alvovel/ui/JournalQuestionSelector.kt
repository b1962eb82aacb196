/*
 * Returns a journal entry's question as a Comparable key for ordering entries.
 */
package app.alvovel.ui

import app.alvovel.data.JournalEntry

internal object JournalQuestionSelector : (JournalEntry) -> Comparable<*> {
    override fun invoke(it: JournalEntry): Comparable<*> = it.question
}
