package app.alvovel.data

/** Raw paired difference in one outcome over the given number of paired cycles. */
data class ExploratoryExperimentEffect(
    val outcome: ExperimentOutcome,
    val rawDifference: Double,
    val pairedCycles: Int,
)
