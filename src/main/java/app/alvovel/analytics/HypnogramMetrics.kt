package app.alvovel.analytics

/**
 * Sleep metrics computed from a [SleepStager.Hypnogram]. Durations ending in `S` are seconds;
 * the per-stage figures are given both in minutes and as percentages.
 */
data class HypnogramMetrics(
    val tibS: Double,               // time in bed
    val tstS: Double,               // total sleep time
    val sptS: Double,               // sleep period time
    val solS: Double,               // sleep onset latency
    val remLatencyS: Double,
    val wasoS: Double,              // wake after sleep onset
    val efficiency: Double,
    val disturbances: Int,
    val deepMin: Double,
    val remMin: Double,
    val lightMin: Double,
    val deepPct: Double,
    val remPct: Double,
    val lightPct: Double
)
