/*
 * Holds one result of the day coach: its phase, the texts shown for that phase, and whether more
 * intensity may still be added. EMPTY is a fixed CALIBRATING value whose texts depend on no plan.
 */
package app.alvovel.analytics

/** One phase-aware explanation of the day. */
data class AdaptiveRead(
    val phase: Phase,
    val title: String,
    val action: String,
    val dose: String,
    val stop: String,
    val whatChanges: String,
    val ifMore: String,
    val next: String,
    val allowsMoreIntensity: Boolean,
) {
    enum class Phase {
        CALIBRATING,
        MORNING,
        OPEN,
        ACTIVE,
        POST_WORKOUT,
        COMPLETE,
        EVENING,
    }

    companion object {
        /**
         * allowsMoreIntensity is false here, matching the calibrating phase, which evaluate never
         * lets raise the day.
         */
        val EMPTY: AdaptiveRead = AdaptiveRead(
            phase = Phase.CALIBRATING,
            title = "Wait for today's model",
            action = "Keep normal activity logged.",
            dose = "No target yet.",
            stop = "Do not use partial evidence to authorize intensity.",
            whatChanges = "A complete body model is required.",
            ifMore = "More work is not authorized from partial evidence.",
            next = "Recheck after the model settles.",
            allowsMoreIntensity = false,
        )
    }
}
