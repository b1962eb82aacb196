package app.alvovel.analytics

/**
 * A coach instruction: what to do now, the target and limit, why, what to
 * avoid, and when to recheck.
 */
data class CoachCommand(
    val title: String,
    val doNow: String,
    val target: String,
    val limit: String,
    val why: String,
    val avoid: String,
    val recheck: String,
) {
    companion object {
        /**
         * Fallback command for when no complete model exists; its limit forbids authorizing
         * intensity from partial data, so it must never be treated as a real recommendation.
         */
        val EMPTY = CoachCommand(
            title = "Wait for today's model",
            doNow = "Keep normal activity logged.",
            target = "No target yet.",
            limit = "Do not use partial data to authorize intensity.",
            why = "Today's evidence is incomplete.",
            avoid = "Avoid guessing from one metric.",
            recheck = "Recheck after the complete model settles.",
        )
    }
}
