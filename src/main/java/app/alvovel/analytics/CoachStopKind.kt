/*
 * Enumerates the four kinds a coaching stop condition can have.
 */
package app.alvovel.analytics

enum class CoachStopKind {
    SYMPTOM,
    LIVE_RESPONSE,
    DOSE_CAP,
    EVIDENCE_CHECKPOINT,
}
