package app.alvovel.location

/**
 * A single raw location fix before any gating. [LocationTracker] builds it from the provider and
 * [TrackFilter] consumes it; the filtered `RouteMath.LatLng` produced by [TrackFilter.accept] is
 * what leaves the location layer.
 */
data class RawFix(
    val lat: Double,
    val lon: Double,
    /** Horizontal accuracy radius in metres; larger means worse. */
    val accuracyM: Float,
    val tMs: Long,
)
