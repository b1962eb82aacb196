package app.alvovel.analytics

/** Day-level completeness: empty, partial or complete. */
enum class DailyEvidenceReadiness {
    /**
     * No headline inputs at all.
     */
    EMPTY,

    /** Some headline inputs missing or low provenance. */
    LIMITED,

    /**
     * Every headline input is present and has enough provenance.
     */
    COMPLETE,
}
