package app.alvovel.ui

/** The injury-risk card: whether the Effort rescore is still running, and the summary it shows. */
data class InjuryRiskUiState(
    val rescoring: Boolean = false,
    val summary: String? = null,
)
