package app.alvovel.data

/** A pre-specified experiment with generic change and usual-routine instructions. */
data class ExperimentTemplate(
    val domain: ExperimentDomain,
    val title: String,
    val change: String,
    val usual: String,
    val rationale: String,
    val defaultOutcome: ExperimentOutcome,
    val available: Boolean = true,
    val unavailableReason: String? = null,
)
