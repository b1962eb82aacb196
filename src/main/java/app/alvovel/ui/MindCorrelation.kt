package app.alvovel.ui

/** Neutral correlation result: pearson r and the number of aligned samples behind it. */
internal data class MindCorrelation(val r: Double, val n: Int)
