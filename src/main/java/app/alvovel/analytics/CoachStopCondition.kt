/*
 * Pairs a coaching stop kind with its instruction text.
 */
package app.alvovel.analytics

data class CoachStopCondition(
    val kind: CoachStopKind,
    val instruction: String,
)
