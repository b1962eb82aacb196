/*
 * Labels a signal by its name, lowercased with Locale.US, underscores as spaces.
 */
package app.alvovel.analytics

import java.util.Locale

internal object CoachBrainJournalLabel : (CoachContext.Signal) -> CharSequence {
    override fun invoke(it: CoachContext.Signal): CharSequence = it.name.lowercase(Locale.US).replace('_', ' ')
}
