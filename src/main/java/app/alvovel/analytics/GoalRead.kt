/*
 * Carries a goal's summary text along with a flag for whether any goal is configured.
 */
package app.alvovel.analytics

data class GoalRead(
    val configured: Boolean,
    val label: String,
    val continuity: String,
    val next: String,
) {
    companion object {
        /**
         * Shared unconfigured default, with configured false and fixed placeholder wording.
         */
        val EMPTY = GoalRead(
            configured = false,
            label = "General progress",
            continuity = "No event plan is configured.",
            next = "Set a goal when useful.",
        )
    }
}
