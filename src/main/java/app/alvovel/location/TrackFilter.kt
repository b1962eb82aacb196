package app.alvovel.location

import app.alvovel.analytics.RouteMath

/**
 * Pure track-point quality filter applied to each incoming [RawFix] before it becomes part of a
 * session route. Stateful only in "the last accepted fix", and free of any Android dependency so
 * it is unit-testable with plain values (no `android.location.Location` mock).
 *
 * GPS fixes are noisy: points are rejected when accuracy is too poor or when the implied speed
 * since the previous *accepted* fix is physically impossible. Note the speed gate compares
 * against the last accepted fix, so one genuinely "fast" jump in a series can cascade-reject the
 * fixes that follow until a consistent pair re-anchors the track.
 */
class TrackFilter(
    /** Reject fixes whose horizontal accuracy is coarser (numerically larger) than this, in metres. */
    private val maxAccuracyM: Float = 50f,
    /** Reject fixes implying faster movement than this since the previous accepted fix, in m/s. */
    private val maxSpeedMps: Double = 12.0,
) {
    /** The most recent fix that passed all gates; the reference point for the speed check. */
    private var last: RawFix? = null

    /**
     * Returns the fix as a [RouteMath.LatLng] if it passes every quality gate, or null if it must
     * be discarded without updating internal state.
     */
    fun accept(fix: RawFix): RouteMath.LatLng? {
        // 1) Accuracy gate — poor fixes are noise regardless of position.
        if (fix.accuracyM > maxAccuracyM) return null

        // 2) Speed gate against the last accepted fix.
        val previous = last
        // The very first accepted fix has nothing to compare against, so only the accuracy gate
        // applies to it.
        if (previous != null) {
            val dtSec = (fix.tMs - previous.tMs) / 1000.0
            // Zero or negative elapsed time skips the speed check rather than dividing by zero or
            // producing a negative speed.
            if (dtSec > 0.0) {
                val distanceM = RouteMath.haversineMeters(
                    RouteMath.LatLng(previous.lat, previous.lon),
                    RouteMath.LatLng(fix.lat, fix.lon),
                )
                // Example: 150 m in 10 s is 15 m/s, above the 12 m/s default, so the fix is
                // rejected and last stays unchanged.
                val impliedSpeedMps = distanceM / dtSec
                // Rejection leaves last alone, so the next fix is measured against the older
                // anchor over a longer interval.
                if (impliedSpeedMps > maxSpeedMps) return null
            }
            // dtSec <= 0 (duplicate or out-of-order timestamp): cannot compute speed safely.
            // Accept the point rather than dropping it — do not divide by zero.
        }

        // 3) Accepted: this becomes the new reference point.
        last = fix
        // Accuracy and timestamp are dropped; only position leaves the filter.
        return RouteMath.LatLng(fix.lat, fix.lon)
    }
}
