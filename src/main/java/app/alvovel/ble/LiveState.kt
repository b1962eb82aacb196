package app.alvovel.ble

/** Live device state: connection, biometrics, battery and sync diagnostics. */
data class LiveState(
    val connected: Boolean = false,
    val bonded: Boolean = false,
    val encryptedBond: Boolean = false,
    val heartRate: Int? = null,
    /** RR intervals of the latest frame. */
    val rr: List<Int> = emptyList(),
    /** Rolling window of recent positive RR intervals, kept across empty frames. */
    val rrRecent: List<Int> = emptyList(),
    /** Battery level in percent. */
    val batteryPct: Double? = null,
    val charging: Boolean? = null,
    val worn: Boolean = true,
    val lastEvent: String? = null,
    /** A scan/connect flow is in progress. */
    val scanning: Boolean = false,
    /** Last connect-flow status note. */
    val statusNote: String? = null,
    val whoop5Detected: Boolean = false,
    val backfilling: Boolean = false,
    // ── sync diagnostics ──
    val syncChunksThisSession: Int = 0,
    val lastSyncAt: Long? = null,
    val lastSyncError: String? = null,
    val reconnectGuide: String? = null,
    /** Count of R22-class records this session whose flag was accepted. */
    val r22FlagsAccepted: Int = 0,
    /** Count of deep-sleep packets seen this session. */
    val deepPacketsThisSession: Int = 0,
) {
    /** Sets the current intervals and appends the positive ones to [rrRecent], keeping the last [recentLimit]. */
    fun withRRIntervals(intervals: List<Int>, recentLimit: Int = 60): LiveState {
        // Zero and negative values are dropped here, so they reach rr but never rrRecent.
        val fresh = intervals.filter { it > 0 }
        // An empty or all-nonpositive frame still replaces rr but keeps the existing rrRecent
        // window untouched.
        if (fresh.isEmpty()) return copy(rr = intervals)
        // Order is oldest first; new values go at the end so takeLast keeps the newest. Example:
        // 58 held plus 4 fresh gives 62, trimmed to the last 60.
        val merged = rrRecent + fresh
        // The window is trimmed only on this path; a larger window held from before stays as is
        // until positive values arrive.
        return copy(
            rr = intervals,
            rrRecent = if (merged.size > recentLimit) merged.takeLast(recentLimit) else merged,
        )
    }

    /** Forgets heart rate and RR values so no stale biometrics are shown. */
    fun clearedBiometrics(): LiveState = copy(heartRate = null, rr = emptyList(), rrRecent = emptyList())
}
