package app.alvovel.analytics

/** Recency of the day's evidence, with a display label. */
enum class DailyEvidenceFreshness(val label: String) {
    /**
     * Each label is the text shown for the freshness state, so renaming a label changes what users
     * see.
     */
    CURRENT("Current day"),
    RECENT("Recent wake day"),
    HISTORICAL("Historical"),
    UNKNOWN("Timing unknown"),
}
