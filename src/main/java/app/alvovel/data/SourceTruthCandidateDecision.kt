/*
 * Outcome labels for a source candidate; candidates default to DIFFERENT_FROM_CANONICAL.
 */
package app.alvovel.data

enum class SourceTruthCandidateDecision {
    SELECTED,
    LOWER_PRIORITY,
    DIFFERENT_FROM_CANONICAL,
    CANONICAL_MISSING,
}
