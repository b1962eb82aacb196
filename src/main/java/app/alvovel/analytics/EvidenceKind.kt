package app.alvovel.analytics

/**
 * The claim-source taxonomy. Every surfaced claim carries one of these, so a
 * claim says whether it is MEASURED, REPORTED, CALCULATED, PERSONAL_INFERENCE,
 * LEARNED_INFERENCE or EXPERIMENTAL. [label] is the user-facing text.
 */
enum class EvidenceKind(val label: String) {
    /**
     * Reported and inferred kinds are kept apart so a claim never presents an estimate as a
     * reading.
     */
    MEASURED("Measured"),
    REPORTED("Reported"),
    /** A mathematical transform of measured/reported values, e.g. kcal from kJ. */
    CALCULATED("Calculated"),
    /**
     * Both inference kinds are estimates; the label says whose data produced each.
     */
    PERSONAL_INFERENCE("Estimated from your data"),
    LEARNED_INFERENCE("Learned personal pattern"),
    EXPERIMENTAL("Experimental");
}
