/*
 * Classifies one week's exertion against recovery, with INSUFFICIENT for weeks without enough
 * days, and gives fixed user-facing text for each outcome.
 */
package app.alvovel.analytics

/** The weekly exertion-vs-recovery read, with its plain-English sentence. */
enum class BalanceRead {
    OVERREACHING,
    BALANCED,
    UNDERLOADED,
    INSUFFICIENT,
    ;

    /**
     * Recomputed on each access by a when over all four constants, so a new constant needs its own
     * branch.
     */
    val sentence: String
        get() =
            when (this) {
                OVERREACHING -> "Your Exertion outpaced your Recovery this week. Watch for a recovery dip."
                BALANCED -> "Exertion and Recovery tracked together this week. That is a sustainable week."
                UNDERLOADED ->
                    "You carried more Recovery than you spent this week. There is room to build if signals stay steady."
                INSUFFICIENT -> "Not enough Exertion and Recovery days this week to read your balance."
            }
}
