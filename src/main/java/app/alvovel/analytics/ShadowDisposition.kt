/*
 * Six outcome labels, with MATCH holding ordinal zero.
 */
package app.alvovel.analytics

enum class ShadowDisposition {
    MATCH,
    EXPLANATION_CHANGED,
    MODEL_OUTPUT_CHANGED,
    DOSE_NARROWED,
    DECISION_CHANGED,
    ROLLBACK_REQUIRED
}
