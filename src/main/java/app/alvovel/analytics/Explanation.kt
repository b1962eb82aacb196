package app.alvovel.analytics

/**
 * The advice text for a screen: what to do now, the dose, why, what changes,
 * what to do if more is wanted, and what comes next. [EMPTY] is shown when no
 * model is available yet.
 */
data class Explanation(
    val doNow: String,
    val dose: String,
    val why: String,
    val whatChanges: String,
    val ifMore: String,
    val next: String,
) {
    companion object {
        /**
         * Every field of the fallback holds a full sentence, so a screen with no model still fills
         * all six slots rather than showing blanks.
         */
        val EMPTY = Explanation(
            doNow = "Wait for today's model.",
            dose = "No target yet.",
            why = "Evidence is incomplete.",
            whatChanges = "A complete model is required.",
            ifMore = "Do not chase a score.",
            next = "Recheck after sync."
        )
    }
}
