package app.alvovel.location

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import app.alvovel.analytics.RouteMath
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Thin wrapper over [LocationManager] that emits filtered [RouteMath.LatLng] fixes as a Flow you
 * can collect while recording an outdoor session. Uses the GPS provider via
 * [LocationManager.requestLocationUpdates] and a [callbackFlow] so cancellation
 * automatically removes the listener.
 *
 * Each provider fix is lowered to a [RawFix] and run through [TrackFilter]; the originating
 * provider timestamp is used for the speed gate, and only passing fixes are emitted. Requires
 * `ACCESS_FINE_LOCATION`, which the caller must have already been granted at runtime — this
 * class never prompts.
 */
class LocationTracker(private val context: Context) {

    /**
     * A cold flow of location fixes from [LocationManager.GPS_PROVIDER]. If
     * `requestLocationUpdates` throws (e.g. permission denied or provider absent), the flow
     * simply completes — no fixes, no crash. Only filter-surviving fixes are sent.
     *
     * @param minIntervalMs minimum time (ms) between provider callbacks.
     * @param minDistanceM minimum movement (m) between provider callbacks.
     */
    fun stream(
        minIntervalMs: Long = 2_000,
        minDistanceM: Float = 0f,
    ): Flow<RouteMath.LatLng> = callbackFlow {
        // Each collection registers its own listener, so two concurrent collectors get two
        // independent provider subscriptions.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Fresh filter per collection so a re-subscribe does not carry stale state.
        val filter = TrackFilter()

        // A provider that reports no accuracy gets 0 m, which always passes the accuracy gate.
        val listener = LocationListener { location ->
            val raw = RawFix(
                lat = location.latitude,
                lon = location.longitude,
                accuracyM = if (location.hasAccuracy()) location.accuracy else 0f,
                tMs = location.time,
            )
            val accepted = filter.accept(raw)
            // trySend never suspends the callback; if the buffer is full the fix is dropped rather
            // than blocking the looper thread.
            if (accepted != null) trySend(accepted)
        }

        try {
            // Callbacks are delivered on the main looper, so the filter is only touched from that
            // thread and needs no locking.
            @Suppress("MissingPermission") // permission is the caller's responsibility
            manager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                minIntervalMs,
                minDistanceM,
                listener,
                Looper.getMainLooper(),
            )
        } catch (_: Throwable) {
            // Updates unavailable: complete the flow cleanly, no fixes, no crash.
            close()
            // Returning before awaitClose is allowed here only because the channel was closed just
            // above; otherwise callbackFlow would fail for not awaiting close.
            return@callbackFlow
        }

        awaitClose {
            // Removal errors are swallowed so cancelling the collector never throws from the
            // cleanup block.
            runCatching { manager.removeUpdates(listener) }
        }
    }
}
