package app.alvovel.ui

/** A titled finding: Pearson r and the number of samples behind it. */
internal data class MindLine(val title: String, val r: Double, val n: Int)
