package app.alvovel.ui

/** Landmarks of an exertion timeline: its first point, the point of its
 *  largest rise and its latest point. [largestRiseEpochSec] may be null. */
data class ExertionTimelineLandmarks(
    val firstEpochSec: Long,
    val largestRiseEpochSec: Long?,
    val latestEpochSec: Long,
    /** Index of the largest-rise point within the timeline, if any. */
    val largestRiseIndex: Int?,
)
