package app.alvovel.ui

data class ZoneSummary(
    /** Minutes spent in each HR zone. */
    val minutes: List<Double>,
    /** Number of sessions that contributed zone data. */
    val sessionsWithZones: Int,
) {
    /**
     * Recomputed on every read; an empty minutes list gives 0.0.
     */
    val totalMinutes: Double get() = minutes.sum()
}
