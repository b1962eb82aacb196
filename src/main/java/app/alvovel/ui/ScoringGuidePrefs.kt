/*
 * Persists a one-way flag in a private preferences file: it reads false until setCardSeen writes
 * true, and nothing here clears it.
 */
package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences

/** Persists whether the scoring guide card has been seen. */
object ScoringGuidePrefs {
    private const val FILE = "alvovel_scoring_guide_prefs"
    private const val KEY_CARD_SEEN = "scoringGuideCardSeen"

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun cardSeen(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_CARD_SEEN, false)

    fun setCardSeen(ctx: Context) {
        // apply() writes to disk asynchronously, yet a following cardSeen already sees true.
        prefs(ctx).edit().putBoolean(KEY_CARD_SEEN, true).apply()
    }
}
