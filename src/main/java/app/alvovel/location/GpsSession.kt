package app.alvovel.location

import app.alvovel.analytics.RouteMath
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide holder for the LIVE GPS session, so a screen (re)entering mid-session can show the
 * current track, distance and pace instead of starting blank.
 */
object GpsSession {

    /** One closed pause interval (epoch millis). */
    data class PauseWindow(val startMs: Long, val endMs: Long) {
        /**
         * A window whose end precedes its start counts as zero, so a backwards clock step never
         * subtracts from the paused total.
         */
        val durationMs: Long get() = (endMs - startMs).coerceAtLeast(0L)
    }

    /**
     * Replaced wholesale on every change via copy, so collectors of the flow always see a
     * consistent snapshot of track, distance and pause fields together.
     */
    data class State(
        val active: Boolean = false,
        val paused: Boolean = false,
        val startMs: Long = 0L,
        val sportName: String = "",
        val track: List<RouteMath.LatLng> = emptyList(),
        val distanceM: Double = 0.0,
        val paceSecPerKm: Double? = null,
        /** Non-null while paused — the epoch-millis the current pause began. */
        val pausedAtMs: Long? = null,
        /** Total paused millis from all completed pause→resume intervals (excludes an in-progress one). */
        val accumulatedPausedMs: Long = 0L,
        /** Every completed pause→resume window, in order. */
        val pauseWindows: List<PauseWindow> = emptyList(),
        /** True right after a resume, so the next accepted point STARTS a new track segment instead
         *  of connecting the last pre-pause point to the first post-pause point via a long line. */
        val breakBeforeNextFix: Boolean = false,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    fun start(startMs: Long, sportName: String) {
        /**
         * Builds a fresh State, discarding any previous track, distance and pause bookkeeping
         * rather than merging with it.
         */
        _state.value = State(active = true, startMs = startMs, sportName = sportName)
    }

    /**
     * Restores the live track mid-session. Pause fields are restored too: a session left paused
     * re-shows paused, and the accumulated paused millis are re-derived from the completed pause
     * windows so they do not count as active moving time.
     */
    fun restore(
        startMs: Long, sportName: String,
        track: List<RouteMath.LatLng>, distanceM: Double, paceSecPerKm: Double?,
        pausedAtMs: Long?, pauseWindows: List<PauseWindow>,
    ) {
        // An in-progress pause is not in the windows, so it stays out of the accumulated total
        // until resume folds it in.
        _state.value = State(
            active = true, paused = pausedAtMs != null, startMs = startMs, sportName = sportName,
            track = track, distanceM = distanceM.coerceAtLeast(0.0), paceSecPerKm = paceSecPerKm,
            pausedAtMs = pausedAtMs, accumulatedPausedMs = pauseWindows.sumOf { it.durationMs },
            pauseWindows = pauseWindows,
            // Any existing track means the next fix starts a new segment.
            breakBeforeNextFix = track.isNotEmpty(),
        )
    }

    /**
     * Adds one captured fix and re-derives distance + pace. While PAUSED the fix is dropped
     * entirely — neither the track nor the distance may accrue during a pause.
     */
    fun append(pt: RouteMath.LatLng) {
        val cur = _state.value
        if (!cur.active || cur.paused) return
        // The hop across a pause adds no distance.
        val newTrack = cur.track + pt
        // The first fix, or the first after a resume or restore, contributes no distance; the
        // segment break is cleared once this fix is stored.
        val addM = if (cur.track.isEmpty() || cur.breakBeforeNextFix) 0.0
                   else RouteMath.haversineMeters(cur.track.last(), pt)
        val dist = cur.distanceM + addM
        // Active time is wall clock minus start minus completed pauses. Example: started 600000 ms
        // ago with 120000 ms paused gives 480 s for the pace.
        val elapsedSec = (System.currentTimeMillis() - cur.startMs - cur.accumulatedPausedMs)
            .coerceAtLeast(0L) / 1000.0
        _state.value = cur.copy(
            track = newTrack,
            distanceM = dist,
            paceSecPerKm = RouteMath.paceSecPerKm(dist, elapsedSec),
            breakBeforeNextFix = false,
        )
    }

    /** Freezes the session clock (and track/distance) without ending it. No-op if inactive or
     *  already paused. */
    fun pause(nowMs: Long = System.currentTimeMillis()) {
        val cur = _state.value
        if (!cur.active || cur.paused) return
        // Track and distance are untouched; append drops fixes until resume clears the paused
        // flag.
        _state.value = cur.copy(paused = true, pausedAtMs = nowMs)
    }

    /** Ends the current pause, folding its span into the accumulated total so the elapsed timer
     *  excludes paused time. No-op if not currently paused. */
    fun resume(nowMs: Long = System.currentTimeMillis()) {
        val cur = _state.value
        // A null pausedAtMs means not paused, so a second resume returns without adding a window.
        val pausedAt = cur.pausedAtMs ?: return
        _state.value = cur.copy(
            paused = false,
            pausedAtMs = null,
            accumulatedPausedMs = cur.accumulatedPausedMs + (nowMs - pausedAt).coerceAtLeast(0L),
            pauseWindows = cur.pauseWindows + PauseWindow(pausedAt, nowMs),
            breakBeforeNextFix = true,
        )
    }

    /** Ends + clears the session, returning the final state so the caller can read the pause
     *  bookkeeping (accumulated millis + windows). */
    fun stop(): State {
        val ended = _state.value
        // Resetting to a default State makes the session inactive, so later appends return early
        // until start or restore.
        _state.value = State()
        return ended
    }
}
