/*
 * Groups one check-in into an immutable record: an id, a time in epoch seconds, a review kind,
 * summary and confidence text, and string lists, where changes are string pairs.
 */
package app.alvovel.ui

internal data class TransformationCheckInSnapshot(
    val id: String,
    val occurredAtEpochSec: Long,
    val kind: TransformationReviewKind,
    val summary: String,
    val confidence: String,
    val working: List<String>,
    val attention: List<String>,
    val changes: List<Pair<String, String>>,
    val strengthEvidence: List<String>,
    val safetyFlags: List<String>
)
