package app.alvovel.ui

/** The sleep-wake breakdown: per-stage totals plus latency and wake after sleep onset. */
data class SleepWakeBreakdown(
    val stageTotals: Stages,
    /** Minutes from going down to the first minute asleep. */
    val latencyMin: Double,
    /** Minutes awake AFTER sleep had begun — the night's own fragmentation. */
    val wasoMin: Double,
)
