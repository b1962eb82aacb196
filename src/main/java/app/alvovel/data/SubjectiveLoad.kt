package app.alvovel.data

/**
 * Normalized 0..100 daily LOAD score + data coverage. Higher = more demanded.
 * [coveragePct] = sum of answered-field weights * 100 (0..100).
 */
data class SubjectiveLoad(
    val score: Double,
    val coveragePct: Int,
    val answeredDimensions: Int,
)
