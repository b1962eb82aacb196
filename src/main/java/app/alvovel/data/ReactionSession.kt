/*
 * Holds one day's summary of valid trials, lapses and false starts for scoring.
 */
package app.alvovel.data

data class ReactionSession(
    val day: String, val medianMs: Double, val meanMs: Double, val slowestMs: Double,
    val lapses: Int, val falseStarts: Int, val validTrials: Int,
)
