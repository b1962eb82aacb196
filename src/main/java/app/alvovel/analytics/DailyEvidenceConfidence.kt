package app.alvovel.analytics

/** Per-metric confidence. */
enum class DailyEvidenceConfidence {
    /** No trustworthy value for this slot. */
    MISSING,

    /** Forming/limited model or sparse baseline. */
    FORMING,

    /** Enough provenance to show a value. */
    USABLE,

    /** Row without known provenance. */
    UNKNOWN,
}
