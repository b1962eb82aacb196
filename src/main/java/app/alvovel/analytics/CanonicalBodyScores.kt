package app.alvovel.analytics

/** The four headline scores of a day, each null when abstaining. */
data class CanonicalBodyScores(
    val recovery: Double?,
    val effort: Double?,
    val sleep: Double?,
    val capacity: Double?,
)
