/*
 * Eleven plain constants with no fields or methods, so code that uses them compares them only by
 * identity, name or ordinal.
 */
package app.alvovel.analytics

/** Quality flags attached to daily evidence. */
enum class DailyEvidenceQualityFlag {
    MISSING,
    BASELINE_FORMING,
    SOURCE_DISAGREEMENT,
    SINGLE_SOURCE,
    DERIVED_OUTPUT,
    PERSONAL_INFERENCE,
    UNKNOWN_PROVENANCE,
    HISTORICAL,
    TIMING_UNKNOWN,
    DELAYED_IMPORT,
    SOURCE_EPOCH_MISMATCH,
}
